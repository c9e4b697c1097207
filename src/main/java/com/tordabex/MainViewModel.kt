/*
 * Backs the main screen by running startup steps and exposing state from the session, the server
 * list and the user repository. initApp runs the startup steps in order on the IO dispatcher, and
 * the reload methods rerun single steps on request. infoScreens and appInitFail are Compose state,
 * so screens that read them recompose when a background coroutine changes them. The reset methods
 * let the UI clear them once they have been handled.
 */
package com.tordabex

import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.tordabex.model.InfoScreen
import com.tordabex.model.User
import com.tordabex.network.ApiConnector
import com.tordabex.network.AppRabbitListener
import com.tordabex.network.repository.UserRepository
import com.tordabex.util.AppCache
import com.tordabex.util.AppCacheKeys
import com.tordabex.util.AppSession
import com.tordabex.util.ServersProvider
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch

@HiltViewModel
class MainViewModel @Inject constructor(
    private val apiConnector: ApiConnector,
    private val appSession: AppSession,
    private val serversProvider: ServersProvider,
    private val userRepository: UserRepository,
    private val appRabbitListener: AppRabbitListener
) : ViewModel() {

    /**
     * user is captured once at construction, while the two error flows are read through getters on
     * each access. All three come directly from the injected providers.
     */
    val user: SharedFlow<User?> = appSession.user
    val loadServersError: SharedFlow<Boolean> get() = serversProvider.loadError
    val loadSessionError: SharedFlow<Boolean> get() = appSession.loadSessionError
    private var _infoScreens by mutableStateOf<List<InfoScreen>>(listOf())
    val infoScreens: List<InfoScreen> get() = _infoScreens
    private var _appInitFail by mutableStateOf(false)
    val appInitFail: Boolean get() = _appInitFail

    /**
     * appInitFail stays true until this is called, and initApp never clears it.
     */
    fun resetAppInitFail() {
        _appInitFail = false
    }

    /**
     * Launched in viewModelScope, so the load is cancelled if the ViewModel is cleared.
     */
    fun reloadServers() {
        viewModelScope.launch(Dispatchers.IO) {
            serversProvider.loadServers()
        }
    }

    fun reloadAppSession() {
        viewModelScope.launch(Dispatchers.IO) {
            appSession.reCheckAuth()
        }
    }

    fun initApp() {
        viewModelScope.launch(Dispatchers.IO) {
            // A failure here only raises appInitFail, and the remaining steps still run.
            try {
                apiConnector.initializeApiService()
            } catch (e: Exception) {
                e.printStackTrace()
                _appInitFail = true
            }
            // This call is not wrapped in try, so an exception here ends the coroutine and skips
            // the listener and session steps.
            serversProvider.init()
            try {
                appRabbitListener.startRabbitListener()
            } catch (_: Exception) {
            }
            try {
                // Info screens are requested only after session init returns. If init throws, they
                // are skipped and the error is dropped.
                appSession.init()
                loadInfoScreens()
            } catch (_: Exception) {
            }
        }
    }

    /**
     * Unlike the other reload methods, this runs on the caller's thread without launching a
     * coroutine.
     */
    fun reloadSubscription() {
        appSession.reloadSubscription()
    }

    private fun loadInfoScreens() {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                // With no cached TOKEN, the coroutine ends and the current list is kept.
                val token = AppCache.get(AppCacheKeys.TOKEN) ?: return@launch
                // For example, a device language of "de" is sent as "DE".
                val locale = Locale.getDefault().language.uppercase()
                _infoScreens = userRepository.getInfoScreens(token, locale)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * loadInfoScreens runs only from initApp, so after this reset the screens return only on the
     * next initApp call.
     */
    fun resetInfoScreens() {
        _infoScreens = listOf()
    }
}
