/*
 * Backs the server-selection screen: it passes through the provider's server lists and loading
 * state and the session's user and subscription, and keeps the user's choice of either optimal
 * mode or one specific server. The choice is written to AppCache first and then mirrored into
 * Compose state, so it can be restored later through updateSelectedServer. Each selection change
 * then calls reconnectIfNeed, which reconnects only if the service is already connected.
 * activateTrial and uiChecks run on Dispatchers.IO and update the trial-loading flag and the
 * visibility flags in uiState.
 */
package com.tordabex.ui.screens.servers

import android.content.Context
import android.os.Bundle
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.appsflyer.AppsFlyerLib
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.reflect.TypeToken
import com.tordabex.R
import com.tordabex.connection.ConnectionService
import com.tordabex.connection.ConnectionServiceState
import com.tordabex.model.ServerCountry
import com.tordabex.network.repository.UserRepository
import com.tordabex.ui.components.ToastType
import com.tordabex.util.AppCache
import com.tordabex.util.AppCacheKeys
import com.tordabex.util.AppSession
import com.tordabex.util.ServersProvider
import com.tordabex.util.Util
import com.tordabex.util.ext.makeAppToast
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.time.Instant
import java.time.temporal.ChronoUnit
import java.util.UUID
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@HiltViewModel
class ServersViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val appSession: AppSession,
    private val serversProvider: ServersProvider,
    private val userRepository: UserRepository,
    private val connectionService: ConnectionService,
) : ViewModel() {

    /**
     * Only uiChecks writes this, replacing it with a copy so that fields it does not set keep
     * their values.
     */
    private val _uiState: MutableState<ServersUIState> = mutableStateOf(ServersUIState())
    private val _selectedServer: MutableState<ServerCountry?> = mutableStateOf(null)
    private val _optimalSelected: MutableState<Boolean> = mutableStateOf(false)
    private val _activateTrialLoading: MutableState<Boolean> = mutableStateOf(false)

    val serversLoading = serversProvider.serversLoading
    val failLoad = serversProvider.loadError
    val uiState: ServersUIState by _uiState
    val recommendedServers = serversProvider.recommendedServers
    val otherServers = serversProvider.otherServers
    val freeServers = serversProvider.freeServers
    val user = appSession.user
    val subscription = appSession.subscription
    val selectedServer: ServerCountry? by _selectedServer
    val optimalSelected: Boolean by _optimalSelected
    val activateTrialLoading: Boolean by _activateTrialLoading

    //**********************************************************************************************
    // Methods
    //**********************************************************************************************
    fun loadServers() {
        viewModelScope.launch { serversProvider.loadServers() }
    }

    /**
     * Returns true only when a subscription exists, its expiredAt parses, and that instant is
     * strictly after now; an unparseable date counts as not subscribed.
     */
    fun checkSub(): Boolean {
        appSession.getSubscription()?.let { sub ->
            val expDate = Util.getInstantFromDateString(sub.expiredAt)
            if (expDate != null && expDate.isAfter(Instant.now())) {
                return true
            }
        }
        return false
    }

    /**
     * The cache and state are updated before reconnectIfNeed because that method reads
     * optimalSelected and selectedServer to pick its target.
     */
    fun selectOptimal() {
        AppCache.put(AppCacheKeys.OPTIMAL_SELECTED, true)
        AppCache.remove(AppCacheKeys.SELECTED_SERVER)
        _optimalSelected.value = true
        _selectedServer.value = null
        reconnectIfNeed()
    }

    /**
     * Does nothing unless the state is CONNECTED. Optimal mode takes precedence over a stored
     * server, and a missing or expired subscription routes to the free optimal connection instead
     * of the paid one.
     */
    private fun reconnectIfNeed() {
        if (connectionService.getState() == ConnectionServiceState.CONNECTED) {
            if (optimalSelected) {
                if (appSession.getSubscription() == null) {
                    connectionService.connectToFreeOptimal()
                    return
                }
                val sub = appSession.getSubscription()!!
                val exp = Util.getInstantFromDateString(sub.expiredAt)!!
                if (exp.isBefore(Instant.now())) {
                    connectionService.connectToFreeOptimal()
                    return
                }
                connectionService.connectToOptimal()
                return
            }
            if (selectedServer != null) {
                connectionService.connect(selectedServer!!)
                return
            }
        }
    }

    /**
     * When the optimal flag is cached, this returns early and leaves _selectedServer as it was;
     * otherwise it loads the cached server, which may be null.
     */
    fun updateSelectedServer() {
        if (AppCache.getBool(AppCacheKeys.OPTIMAL_SELECTED)) {
            _optimalSelected.value = true
            return
        }
        _optimalSelected.value = false
        _selectedServer.value =
            AppCache.getType(AppCacheKeys.SELECTED_SERVER, object : TypeToken<ServerCountry?>() {}.type)
    }

    fun selectServer(serverCountry: ServerCountry) {
        // The optimal flag is cleared first so that updateSelectedServer takes the specific-server
        // branch.
        AppCache.remove(AppCacheKeys.OPTIMAL_SELECTED)
        AppCache.put(AppCacheKeys.SELECTED_SERVER, serverCountry)
        updateSelectedServer()
        reconnectIfNeed()
    }

    fun activateTrial(onSuccess: () -> Unit) {
        viewModelScope.launch(Dispatchers.IO) {
            // A call made while a trial request is in flight only clears the flag and returns; it
            // does not start a second request.
            if (activateTrialLoading) {
                _activateTrialLoading.value = false
                return@launch
            }
            try {
                _activateTrialLoading.value = true
                AppsFlyerLib.getInstance().logEvent(context, "af_start_trial", null)
                // A null token throws at the !! operator, and that exception is caught below like
                // any failure, so the user sees the error toast.
                userRepository.startTrial(appSession.token!!)
                // onSuccess runs on the IO dispatcher, before the session is re-checked and the
                // flags are recomputed.
                onSuccess.invoke()
                appSession.reCheckAuth()
                uiChecks()
                val fa = FirebaseAnalytics.getInstance(context)
                val parameters = Bundle()
                parameters.putString("order_id", UUID.randomUUID().toString())
                parameters.putString("date_start", Instant.now().toString())
                // The reported trial window is three days from now, e.g. a start at 10:00 on day 1
                // gives a finish at 10:00 on day 4.
                parameters.putString("date_finish", Instant.now().plus(3, ChronoUnit.DAYS).toString())
                fa.logEvent("free_purchase", parameters)
            } catch (e: Exception) {
                val message = context.getString(R.string.servers_activate_free_trial_fail)
                context.makeAppToast(message, ToastType.ERROR)
            } finally {
                // This runs after both success and failure, so the button never stays in its
                // loading state.
                _activateTrialLoading.value = false
            }
        }
    }

    fun uiChecks() {
        viewModelScope.launch(Dispatchers.IO) {
            // The trial offer shows only when getUser() is present with trialUsed exactly false and
            // there is no subscription; a null user hides it.
            val showFreeTr = if (appSession.getUser()?.trialUsed != false || appSession.getSubscription() != null) {
                false
            } else true

            // The subscription offer is shown when there is no subscription. When there is one,
            // the offer is hidden only if expiredAt parses and now is not after it. Expiry
            // tomorrow gives isAfter false, so the offer is hidden. Expiry yesterday gives true,
            // so it is shown. An unparseable date gives null, which is not equal to false, so it
            // is shown.
            val showSub = if (appSession.getSubscription() == null) {
                true
            } else !(Util.getInstantFromDateString(appSession.getSubscription()?.expiredAt)
                ?.let { Instant.now().isAfter(it) } == false)

            _uiState.value = _uiState.value.copy(
                freeVisible = showSub,
                trialVisible = showFreeTr,
            )
        }
    }
}
