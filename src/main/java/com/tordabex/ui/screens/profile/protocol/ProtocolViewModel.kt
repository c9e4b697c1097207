/*
 * Holds the chosen connection protocol as Compose state: loadProtocol fills it from AppCache, and
 * updateProtocol writes it to both state and cache before asking ConnectionService to set up its
 * connector again.
 */
package com.tordabex.ui.screens.profile.protocol

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import com.tordabex.connection.ConnectionService
import com.tordabex.network.repository.UserRepository
import com.tordabex.util.AppCache
import com.tordabex.util.AppCacheKeys
import com.tordabex.util.AppSession
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject

@HiltViewModel
class ProtocolViewModel @Inject constructor(
    private val userRepository: UserRepository,
    @ApplicationContext private val ctx: Context,
    private val appSession: AppSession,
    private val connectionService: ConnectionService
): ViewModel() {

    /**
     * Stays null until loadProtocol runs, and also when the cache holds no protocol; screens read
     * it through protocol.
     */
    private var _protocol: String? by mutableStateOf(null)
    val protocol get() = _protocol

    fun loadProtocol() {
        _protocol = AppCache.get(AppCacheKeys.PROTOCOL)
    }

    fun updateProtocol(proto: String) {
        _protocol = proto
        AppCache.put(AppCacheKeys.PROTOCOL, proto)
        // This runs after the cache write, so anything it reads from AppCache already sees proto.
        connectionService.initConnector()
    }
}
