/*
 * Hilt-injected view model that passes AppSession's session-loaded flow to the splash screen and
 * makes the API connector publicly reachable.
 */
package com.tordabex.ui.screens.splash

import androidx.lifecycle.ViewModel
import com.tordabex.network.ApiConnector
import com.tordabex.network.repository.ServerRepository
import com.tordabex.util.AppSession
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.SharedFlow

@HiltViewModel
class SplashViewModel @Inject constructor(
    private val appSession: AppSession,
    private val serverRepository: ServerRepository,
    val apiConnector: ApiConnector
) : ViewModel() {

    /**
     * Read once from AppSession when the view model is built; nothing here adds replay, buffering
     * or mapping to it.
     */
    val sessionLoaded: SharedFlow<Boolean> = appSession.sessionLoaded
}
