/*
 * Backs the home screen with Compose state for the chosen server, connection status and traffic
 * figures, drawn from the app session and the connection service. initListeners feeds service
 * callbacks into that state and syncs the current state once. loadSelectedServer restores the
 * saved choice from the cache, which connectToServer then acts on through optimalSelected and
 * selectedServer. loadSelectedServerPing measures latency for the chosen server off the main
 * thread.
 */
package com.tordabex.ui.screens.home

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.reflect.TypeToken
import com.tordabex.connection.ConnectionService
import com.tordabex.connection.ConnectionServiceState
import com.tordabex.model.ServerCountry
import com.tordabex.model.User
import com.tordabex.model.UserSubscription
import com.tordabex.util.AppCache
import com.tordabex.util.AppCacheKeys
import com.tordabex.util.AppSession
import com.tordabex.util.Util
import dagger.hilt.android.lifecycle.HiltViewModel
import java.lang.reflect.Type
import java.time.Instant
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch

@HiltViewModel
class HomeViewModel @Inject constructor(
    private val appSession: AppSession,
    private val connectionService: ConnectionService
) : ViewModel() {

    /**
     * Both flows are passed straight through from the session, so the screen observes the same
     * user and subscription streams.
     */
    val user: SharedFlow<User?> = appSession.user
    val subscription: SharedFlow<UserSubscription?> = appSession.subscription

    /**
     * Filled from the cache by loadSelectedServer or initListeners, or from the service once a
     * connection reaches CONNECTED.
     */
    var selectedServer by mutableStateOf<ServerCountry?>(null)
        private set
    var connectionState by mutableStateOf(ConnectionServiceState.DISCONNECTED)
        private set
    var connectionSpeed by mutableLongStateOf(0)
        private set
    var connectionPing by mutableIntStateOf(0)
        private set
    var optimalSelected by mutableStateOf(false)
        private set
    var selectedServerPing by mutableIntStateOf(0)
        private set

    private var resetOnOptimalAfterDisconnect by mutableStateOf(true)

    /**
     * Only checks that the session holds some token; the token itself is not validated here.
     */
    fun checkAuth(): Boolean {
        return appSession.token != null
    }

    fun initListeners() {
        // On CONNECTED the service's server becomes the selection and is saved under
        // SELECTED_SERVER, so the next loadSelectedServer restores it.
        connectionService.setOnStateChange {
            connectionState = it
            if (it == ConnectionServiceState.CONNECTED) {
                selectedServer = connectionService.serverCountry
                AppCache.put(AppCacheKeys.SELECTED_SERVER, connectionService.serverCountry)
            }
        }

        connectionService.setOnSpeedUpdate { speed, ping ->
            connectionSpeed = speed
            connectionPing = ping
        }

        // The current state is read once because a tunnel may already be up with no further change
        // event coming, for example when the screen is reopened.
        connectionState = connectionService.getState()

        if (connectionState == ConnectionServiceState.CONNECTED) {
            println("TUT 1")
            // Only when nothing is selected yet does the view model fall back to the server cached
            // under CONNECTED_TO.
            if (selectedServer == null) {
                println("TUT 2")
                val type: Type = object : TypeToken<ServerCountry>() {}.type
                if (AppCache.getType<ServerCountry?>(AppCacheKeys.CONNECTED_TO, type) != null) {
                    println("TUT 3")
                    val connectedType: Type = object : TypeToken<ServerCountry>() {}.type
                    selectedServer = AppCache.getType(AppCacheKeys.CONNECTED_TO, connectedType)
                }
            }
        }
    }

    fun loadSelectedServerPing() {
        // Util.loadPing runs on the IO dispatcher, and its result is written to Compose state from
        // that thread.
        viewModelScope.launch(Dispatchers.IO) {
            if (selectedServer != null) {
                selectedServerPing = Util.loadPing(selectedServer!!)
            }
        }
    }

    fun loadSelectedServer() {
        // No saved server is treated as a first run, so optimal mode is switched on and persisted.
        if (AppCache.get(AppCacheKeys.SELECTED_SERVER) == null) {
            AppCache.put(AppCacheKeys.OPTIMAL_SELECTED, true)
            optimalSelected = true
        } else {
            optimalSelected = false
            // A saved optimal flag takes priority over a saved server, and selectedServer changes
            // only when the cache decodes a non-null value.
            if (AppCache.getBool(AppCacheKeys.OPTIMAL_SELECTED)) {
                optimalSelected = true
            } else {
                val type: Type = object : TypeToken<ServerCountry?>() {}.type
                val result: ServerCountry? = AppCache.getType(AppCacheKeys.SELECTED_SERVER, type)
                if (result != null) {
                    selectedServer = result
                }
            }
        }
    }

    fun connectToServer() {
        // Optimal mode uses the free optimal route when there is no subscription or its expiry is
        // before now. For example, an expiredAt of one day ago leads to connectToFreeOptimal. An
        // active subscription uses connectToOptimal.
        if (optimalSelected) {
            if (appSession.getSubscription() == null) {
                connectionService.connectToFreeOptimal()
                resetOnOptimalAfterDisconnect = true
            } else {
                val expiredAt = Util.getInstantFromDateString(appSession.getSubscription()!!.expiredAt)!!
                if (expiredAt.isBefore(Instant.now())) {
                    connectionService.connectToFreeOptimal()
                    resetOnOptimalAfterDisconnect = true
                } else {
                    connectionService.connectToOptimal()
                    resetOnOptimalAfterDisconnect = true
                }
            }
        } else {
            // In manual mode nothing happens while no server is selected.
            if (selectedServer != null) {
                connectionService.connect(selectedServer!!)
            }
        }
    }

    fun disconnect() {
        connectionService.disconnect()
    }
}
