/*
 * Loads the server lists for the device's IP from the repository and publishes them, along with
 * the IP's country, through state flows that callers can observe or read through getters. init
 * starts a background load. loadServers clears the error flag, raises the loading flag, emits the
 * lists and then starts three background jobs that fill in ping values. Any exception sets the
 * error flag, and the loading flag is lowered whether the load succeeds or fails. Each ping job
 * emits a fresh list after each server's ping arrives.
 */
package com.tordabex.util

import android.content.Context
import com.tordabex.model.ServerCountry
import com.tordabex.network.repository.ServerRepository
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import retrofit2.HttpException

class ServersProvider @Inject constructor(
    @ApplicationContext private val context: Context,
    private val serverRepository: ServerRepository,
    private val appSession: AppSession
) {
    private var protocol: String? = null
    private val loadServersMutex = Mutex()

    private var _loadError = MutableStateFlow(false)
    val loadError = _loadError.asSharedFlow()

    private var _otherServers = MutableStateFlow(emptyList<ServerCountry>())
    val otherServers = _otherServers.asSharedFlow()

    private var _freeServers = MutableStateFlow(emptyList<ServerCountry>())
    val freeServers = _freeServers.asSharedFlow()

    private var _recommendedServers = MutableStateFlow(emptyList<ServerCountry>())
    val recommendedServers = _recommendedServers.asSharedFlow()

    private var _serversLoading = MutableStateFlow(false)
    val serversLoading = _serversLoading.asSharedFlow()

    private var _ipCountry = MutableStateFlow<String?>(null)
    var ipCountry = _ipCountry.asSharedFlow()

    fun init(){
        // Returns at once, so callers cannot wait for the first load or see when it ends except
        // through the flows.
        CoroutineScope(Dispatchers.IO).launch {
            loadServers()
        }
    }

    suspend fun loadServers(){
        // Concurrent calls queue on the mutex, so a second call waits for the first to finish and
        // then loads again.
        loadServersMutex.withLock {
            try {
                // Clearing the error first means a retry after a failure drops the earlier error
                // while the new attempt runs.
                _loadError.emit(false)
                _serversLoading.emit(true)
                val ip = Util.getIp()
                val serverListWrap = serverRepository.getServers(ip)
                // The lists are published before any ping is measured, so observers first see
                // servers with whatever ping the repository returned.
                _recommendedServers.emit(serverListWrap.recommended)
                _otherServers.emit(serverListWrap.other)
                _freeServers.emit(serverListWrap.free)
                _ipCountry.emit(serverListWrap.country)
                // These ping jobs run outside the lock and keep going after it is released,
                // working on copies of the server lists present when each starts.
                GlobalScope.launch(Dispatchers.IO) {
                    loadRecommendedServerPing()
                }
                GlobalScope.launch(Dispatchers.IO) {
                    loadFreeServerPing()
                }
                GlobalScope.launch(Dispatchers.IO) {
                    loadOtherServerPing()
                }
            } catch (httpException: HttpException){
                _loadError.emit(true)
            } catch (exception: Exception){
                exception.printStackTrace()
                _loadError.emit(true)
            } finally {
                // This runs after success or failure, so the loading flag ends false even while
                // ping jobs may still be running.
                _serversLoading.emit(false)
            }
        }
    }

    /**
     * The getters read the current value without suspending, which during ping loading is the
     * latest emitted copy.
     */
    fun getRecommendedServers() = _recommendedServers.value

    fun getFreeServers() = _freeServers.value

    fun getOtherServers() = _otherServers.value

    fun getIpCountry() = _ipCountry.value

    // Measures each server's ping and emits a new list after every update
    private suspend fun loadRecommendedServerPing(){
        // Servers are pinged one at a time, with ping set on copies of the emitted objects; each
        // update emits new copies, since the flow drops a list equal to the one it holds.
        val servers = _recommendedServers.value.map { it.copy() }
        servers.forEach {
            it.ping = Util.loadPing(it)
            _recommendedServers.emit(servers.map { server -> server.copy() })
        }
    }

    /**
     * Works like the recommended-list ping loader, but on the free list.
     */
    private suspend fun loadFreeServerPing(){
        val servers = _freeServers.value.map { it.copy() }
        servers.forEach {
            it.ping = Util.loadPing(it)
            _freeServers.emit(servers.map { server -> server.copy() })
        }
    }

    /**
     * Works like the recommended-list ping loader, but on the other list.
     */
    private suspend fun loadOtherServerPing(){
        val servers = _otherServers.value.map { it.copy() }
        servers.forEach {
            it.ping = Util.loadPing(it)
            _otherServers.emit(servers.map { server -> server.copy() })
        }
    }

}
