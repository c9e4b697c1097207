/*
 * Runs one VPN connection for the app. It picks a connector from the cached protocol, chooses a
 * server country, checks the session and the subscription or free allowance, and hands the server
 * to the connector. A server country comes either from the lowest measured ping among the
 * recommended or free lists, or from the caller. The connectors receive this service and report
 * their own state through updateConnectionState, which feeds a single onStateChange listener. A
 * background loop reports traffic and ping while connected. connectBlock keeps connect attempts
 * from overlapping, and disconnect waits for the connector's DISCONNECTED report before it resets
 * the counters.
 */
package com.tordabex.connection

import android.content.Context
import android.net.TrafficStats
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import com.tordabex.R
import com.tordabex.connection.connectors.GhostWalkConnector
import com.tordabex.connection.connectors.IkevConnector
import com.tordabex.model.Server
import com.tordabex.model.ServerCountry
import com.tordabex.network.repository.ServerRepository
import com.tordabex.network.repository.SystemRepository
import com.tordabex.ui.components.ToastType
import com.tordabex.util.AppCache
import com.tordabex.util.AppCacheKeys
import com.tordabex.util.AppSession
import com.tordabex.util.ServersProvider
import com.tordabex.util.Util
import com.tordabex.util.ext.makeAppToast
import java.time.Instant
import javax.inject.Inject
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.strongswan.android.data.VpnProfileDataSource
import timber.log.Timber

/**
 * Creating the service picks a connector and starts the polling loop right away, so it must only
 * be built where a Context and the repositories are ready.
 */
class ConnectionService @Inject constructor(
    private val context: Context,
    private val systemRepository: SystemRepository,
    private val vpnProfileDataSource: VpnProfileDataSource,
    private val appSession: AppSession,
    private val serversProvider: ServersProvider,
    private val serverRepository: ServerRepository
) {

    /**
     * Written by updateConnectionState and, during teardown, directly by disconnect. The polling
     * loop and the connect methods read it.
     */
    private var connectionState = ConnectionServiceState.DISCONNECTED

    /**
     * Replaced by initConnector. Connect calls go through ?. so a null connector aborts a connect
     * instead of throwing.
     */
    private var connector: VpnConnector? = null

    /**
     * Only connectToOptimal and connectToFreeOptimal assign this, so only their jobs can be
     * cancelled by disconnect.
     */
    private var connectJob: Job? = null

    /**
     * Its address is pinged by the polling loop. It is cleared in disconnect's finally and on
     * DISCONNECTED when resetServerOnDisconnect is set.
     */
    private var server: Server? = null

    /**
     * Set only after a connect reaches the connector, and also stored in AppCache under
     * CONNECTED_TO.
     */
    var serverCountry: ServerCountry? = null
        private set

    /**
     * True while a connect coroutine runs. Every exit path, including each catch, sets it back to
     * false.
     */
    private var connectBlock = false

    /**
     * True after an optimal connect and false after a connect to a chosen country. When false, a
     * DISCONNECTED report keeps server and serverCountry.
     */
    private var resetServerOnDisconnect: Boolean = false

    /**
     * Each setter replaces the previous callback, so there is at most one listener of each kind.
     */
    private var onStateChange: ((ConnectionServiceState) -> Unit)? = null
    /**
     * Receives bytes downloaded since the connection started and the ping in milliseconds, or 0
     * when no ping was read.
     */
    private var onSpeedUpdate: ((Long, Int) -> Unit)? = null

    /**
     * The connector must exist before the loop can report traffic for a connection.
     */
    init {
        initConnector()
        // This scope is never cancelled, so the loop lasts as long as the process and ticks even
        // while disconnected.
        CoroutineScope(Dispatchers.IO).launch {
            while (true) {
                if (connectionState == ConnectionServiceState.CONNECTED) {
                    // The first tick after connecting only sets a baseline.
                    if (lastTotalRxBytes == 0L)
                        lastTotalRxBytes = TrafficStats.getTotalRxBytes()
                    else {
                        // The delta covers all traffic the device received in roughly 1.5 seconds,
                        // not one second. A counter going from 3,000,000 to 4,500,000 gives
                        // 1,500,000.
                        var speed = (TrafficStats.getTotalRxBytes() - lastTotalRxBytes).toDouble()
                        totalDownloaded += speed.toLong()
                        // The floor applies only to downloadSpeed. totalDownloaded already took
                        // the raw delta, so a delta of 300 adds 300 there but is stored here as
                        // 1025.
                        if (speed <= 1024) speed = 1025.0
                        downloadSpeed = speed
                        lastTotalRxBytes = TrafficStats.getTotalRxBytes()
                    }

                    // Stays 0 when the output has no rtt line or the command throws.
                    var ping = 0
                    try {
                        val runtime = Runtime.getRuntime()
                        val ipProcess = runtime.exec("/system/bin/ping -c 1 ${server?.address}")
                        ipProcess.inputStream.bufferedReader().forEachLine {
                            // the second decimal in the "rtt min/avg/max/mdev" line is the average
                            if (it.contains("rtt ")) {
                                // For "rtt min/avg/max/mdev = 10.1/12.6/15.0/1.2 ms" the matches
                                // are 10.1, 12.6, 15.0 and 1.2. Index 1 gives 12.6, which rounds
                                // to 13.
                                ping = Regex("\\d+\\.\\d+").findAll(it).toList()[1].value.toFloat().roundToInt()
                            }
                        }
                        // Its output is read to the end: release the process and its streams.
                        ipProcess.destroy()
                    } catch (e: Exception) {
                        // A failed ping does not skip the tick: the traffic total is still
                        // reported with ping 0.
                        e.printStackTrace()
                    }

                    // Runs on an IO thread, so a listener that touches the UI must switch threads
                    // itself.
                    onSpeedUpdate?.invoke(totalDownloaded, ping)
                }
                delay(1500L)
            }
        }
    }

    /**
     * Tears down any live connection through the connector directly, without changing
     * connectionState. It then picks the connector: only the cached value "IKEV2" gives
     * IkevConnector, and null or any other value gives GhostWalkConnector.
     */
    fun initConnector() {

        if (connectionState != ConnectionServiceState.DISCONNECTED)
            connector?.disconnect()

        val protocol = AppCache.get(AppCacheKeys.PROTOCOL)

        Timber.i("Initialize ConnectionService Connector for protocol: $protocol")

        // Only the cache gets the default. The local protocol stays null and falls through to
        // GhostWalk below.
        if (protocol == null) AppCache.put(AppCacheKeys.PROTOCOL, "GHOSTWALK")

        connector =
            if (protocol == "IKEV2") IkevConnector(context, vpnProfileDataSource, this)
            else GhostWalkConnector(context, this)
    }

    fun setOnSpeedUpdate(cb: (Long, Int) -> Unit) {
        onSpeedUpdate = cb
    }

    fun setOnStateChange(cb: (ConnectionServiceState) -> Unit) {
        onStateChange = cb
    }

    /**
     * Last tick's received-byte delta after the 1025 floor.
     */
    private var downloadSpeed: Double = 0.0
    /**
     * 0 means no baseline yet, so the next connected tick only records the counter.
     */
    private var lastTotalRxBytes: Long = 0
    /**
     * Summed since the connection started and reset to 0 in disconnect.
     */
    private var totalDownloaded: Long = 0L

    fun getState(): ConnectionServiceState {
        return this.connectionState
    }

    /**
     * Connects a subscriber to the lowest-ping recommended country. The job is kept in connectJob
     * so a disconnect can cancel it while the search runs.
     */
    fun connectToOptimal() {
        connectJob = CoroutineScope(Dispatchers.IO).launch {
            try {
                // A second call while one is running returns silently and reports no state.
                if (connectBlock) return@launch
                // disconnect() launches its own coroutine; the teardown is waited for, so it ends
                // before this connect starts.
                if (connectionState == ConnectionServiceState.CONNECTED) disconnect().join()
                connectBlock = true

                // CONNECTING is reported before the checks so the UI shows progress. Each failed
                // check below reports DISCONNECTED and clears connectBlock.
                updateConnectionState(ConnectionServiceState.CONNECTING)

                if (appSession.getUser() == null) {
                    updateConnectionState(ConnectionServiceState.DISCONNECTED)
                    connectBlock = false
                    return@launch
                }
                if (appSession.getSubscription() == null) {
                    updateConnectionState(ConnectionServiceState.DISCONNECTED)
                    connectBlock = false
                    return@launch
                }
                // A date that does not parse throws on !!. The catch below turns that into
                // DISCONNECTED.
                if (Util.getInstantFromDateString(appSession.getSubscription()!!.expiredAt)!!.isBefore(Instant.now())) {
                    updateConnectionState(ConnectionServiceState.DISCONNECTED)
                    connectBlock = false
                    return@launch
                }

                var optimal: ServerCountry? = null

                val recommendedServers = serversProvider.getRecommendedServers()
                val ipCountry = serversProvider.getIpCountry()

                // The country matching the user's IP country is skipped. The first other country
                // becomes the pick, and later ones replace it only with a strictly lower ping.
                // Pings 80, 45, 45 pick the second. Each ping is written onto the ServerCountry
                // object.
                recommendedServers.forEach {
                    if (it.countryCode == ipCountry) return@forEach
                    it.ping = Util.loadPing(it)

                    if (optimal == null) {
                        optimal = it
                        return@forEach
                    }

                    if (it.ping < optimal!!.ping) optimal = it
                }

                if (optimal == null) {
                    updateConnectionState(ConnectionServiceState.DISCONNECTED)
                    connectBlock = false
                    return@launch
                }

                // false requests a paid server.
                val server =
                    serverRepository.getServerForConnect(optimal!!.country, false)

                // A null connector and a refused selection both abort.
                if (connector?.selectServer(server, appSession.getUser()!!.email) != true) {
                    updateConnectionState(ConnectionServiceState.DISCONNECTED)
                    connectBlock = false
                    return@launch
                }

                // The outcome is not awaited here. CONNECTED or a failure arrives later from the
                // connector through updateConnectionState.
                connector?.connect()

                val firebaseAnalytics =
                    FirebaseAnalytics.getInstance(context)
                firebaseAnalytics.logEvent("start_vpn", Bundle().apply {
                    putString("vpn_country", server.country)
                })

                this@ConnectionService.server = server
                this@ConnectionService.serverCountry = optimal
                AppCache.put(AppCacheKeys.CONNECTED_TO, serverCountry)
                // A later DISCONNECTED will clear the picked server and country.
                resetServerOnDisconnect = true
                connectBlock = false
            } catch (e: Exception) {
                updateConnectionState(ConnectionServiceState.DISCONNECTED)
                connectBlock = false
            }
        }
    }

    /**
     * Same search over the free list, gated by free traffic instead of a subscription. It needs a
     * cached token and calls freePreconnect before selecting the server.
     */
    fun connectToFreeOptimal() {
        connectJob = CoroutineScope(Dispatchers.IO).launch {
            try {
                // The running connection is torn down before connectBlock is checked, the reverse
                // of connectToOptimal.
                if (connectionState == ConnectionServiceState.CONNECTED) disconnect().join()
                if (connectBlock) return@launch
                connectBlock = true

                updateConnectionState(ConnectionServiceState.CONNECTING)

                if (appSession.getUser() == null) {
                    updateConnectionState(ConnectionServiceState.DISCONNECTED)
                    connectBlock = false
                    return@launch
                }
                // With 500.0 used of a 1000.0 limit the connect goes on. With 0.0 of 0.0 it stops.
                if ((appSession.getUser()?.freeTrafficUsed ?: 0.0) >= (appSession.getUser()?.freeTrafficLimit ?: 0.0)) {
                    updateConnectionState(ConnectionServiceState.DISCONNECTED)
                    connectBlock = false
                    return@launch
                }

                var optimal: ServerCountry? = null
                val freeServers = serversProvider.getFreeServers()
                val ipCountry = serversProvider.getIpCountry()
                freeServers.forEach {
                    if (it.countryCode == ipCountry) return@forEach
                    it.ping = Util.loadPing(it)
                    if (optimal == null) {
                        optimal = it
                        return@forEach
                    }
                    if (it.ping < optimal!!.ping) {
                        optimal = it
                    }
                }

                if (optimal == null) {
                    updateConnectionState(ConnectionServiceState.DISCONNECTED)
                    connectBlock = false
                    return@launch
                }

                val server =
                    serverRepository.getServerForConnect(optimal!!.country,true)
                // A missing token aborts here, while connect() only skips the preconnect.
                val accessToken = AppCache.get(AppCacheKeys.TOKEN)

                if (accessToken == null) {
                    updateConnectionState(ConnectionServiceState.DISCONNECTED)
                    connectBlock = false
                    return@launch
                }
                // Its result is not checked. A throw lands in the catch, which shows the error
                // toast.
                serverRepository.freePreconnect(accessToken)

                if (connector?.selectServer(server, appSession.getUser()!!.email) != true) {
                    updateConnectionState(ConnectionServiceState.DISCONNECTED)
                    connectBlock = false
                    return@launch
                }

                connector?.connect()

                val firebaseAnalytics =
                    FirebaseAnalytics.getInstance(context)
                firebaseAnalytics.logEvent("start_vpn", Bundle().apply {
                    putString("vpn_country", server.country)
                })

                this@ConnectionService.server = server
                this@ConnectionService.serverCountry = optimal
                AppCache.put(AppCacheKeys.CONNECTED_TO, serverCountry)
                resetServerOnDisconnect = true
                connectBlock = false
            } catch (e: Exception) {
                context.makeAppToast(context.getString(R.string.vpn_connect_error), ToastType.ERROR)
                updateConnectionState(ConnectionServiceState.DISCONNECTED)
                connectBlock = false
            }
        }
    }

    /**
     * Connects to a country the caller chose. It does not set connectJob, so disconnect cannot
     * cancel it. Paid countries need a valid subscription and free ones need remaining traffic.
     */
    fun connect(serverCountry: ServerCountry) {
        CoroutineScope(Dispatchers.IO).launch {

            try {
                if (connectBlock) return@launch
                if (connectionState == ConnectionServiceState.CONNECTED) disconnect().join()
                connectBlock = true

                updateConnectionState(ConnectionServiceState.CONNECTING)

                if (appSession.getUser() == null) {
                    updateConnectionState(ConnectionServiceState.DISCONNECTED)
                    connectBlock = false
                    return@launch
                }

                if (!serverCountry.free) {
                    if (appSession.getSubscription() == null) {
                        updateConnectionState(ConnectionServiceState.DISCONNECTED)
                        connectBlock = false
                        return@launch
                    }
                    if (Util.getInstantFromDateString(appSession.getSubscription()!!.expiredAt)!!.isBefore(
                            Instant.now()
                        )
                    ) {
                        updateConnectionState(ConnectionServiceState.DISCONNECTED)
                        connectBlock = false
                        return@launch
                    }
                } else {
                    // Same rule as connectToFreeOptimal: used equal to the limit already stops the
                    // connect.
                    if (appSession.getUser()!!.freeTrafficLimit <= appSession.getUser()!!.freeTrafficUsed) {
                        updateConnectionState(ConnectionServiceState.DISCONNECTED)
                        connectBlock = false
                        return@launch
                    }
                    // Without a token the connect continues with no preconnect.
                    val accessToken = AppCache.get(AppCacheKeys.TOKEN)
                    if (accessToken != null) {
                        serverRepository.freePreconnect(accessToken)
                    }
                }

                val server =
                    serverRepository.getServerForConnect(serverCountry.country, serverCountry.free)

                if (connector?.selectServer(server, appSession.getUser()!!.email) != true) {
                    updateConnectionState(ConnectionServiceState.DISCONNECTED)
                    connectBlock = false
                    return@launch
                }

                connector?.connect()

                this@ConnectionService.server = server
                this@ConnectionService.serverCountry = serverCountry

                val firebaseAnalytics =
                    FirebaseAnalytics.getInstance(context)
                firebaseAnalytics.logEvent("start_vpn", Bundle().apply {
                    putString("vpn_country", server.country)
                })
                AppCache.put(AppCacheKeys.CONNECTED_TO, this@ConnectionService.serverCountry)
                // A DISCONNECTED report keeps this chosen country, unlike the optimal paths.
                resetServerOnDisconnect = false
                connectBlock = false
            } catch (e: Exception) {
                context.makeAppToast(context.getString(R.string.vpn_connect_error), ToastType.ERROR)
                updateConnectionState(ConnectionServiceState.DISCONNECTED)
                connectBlock = false
            }
        }
    }

    /**
     * Public so connectors can report their progress. The listener runs on whichever thread the
     * caller uses.
     */
    fun updateConnectionState(newState: ConnectionServiceState) {
        if (newState == ConnectionServiceState.DISCONNECTED) {
            if (resetServerOnDisconnect) {
                server = null
                serverCountry = null
            }
        }
        connectionState = newState
        onStateChange?.invoke(newState)
    }

    /**
     * Returns the job so a connect can join it and start only after the teardown ends.
     */
    fun disconnect(): Job {
        return CoroutineScope(Dispatchers.IO).launch {
            try {
                if (connectionState != ConnectionServiceState.DISCONNECTED) {
                    // Set directly, without notifying the listener. The polling loop stops because
                    // the state is no longer CONNECTED, and the wait below then needs the
                    // connector's own DISCONNECTED report.
                    connectionState = ConnectionServiceState.CONNECTING
                    // Waits for an in-flight optimal search to finish cancelling before the
                    // connector is torn down. connect(server) never assigns connectJob, so it is
                    // not cancelled here; nor is a connect that waits for this teardown, as it has
                    // not set connectBlock yet.
                    if (connectBlock && connectJob?.isActive == true) connectJob?.cancelAndJoin()
                    connector?.disconnect()
                    // The connector reports DISCONNECTED on its own (GhostWalk through the main
                    // thread). The teardown ends with that report, so the report cannot land on a
                    // connection started after this teardown.
                    while (connectionState != ConnectionServiceState.DISCONNECTED) delay(100)
                    totalDownloaded = 0L
                    // The next connection's first tick sets a new baseline.
                    lastTotalRxBytes = 0L
                }

                // stop_vpn is logged even when the service was already disconnected.
                val firebaseAnalytics =
                    FirebaseAnalytics.getInstance(context)
                firebaseAnalytics.logEvent("stop_vpn", null)
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                // Runs on every path, including when nothing was connected. serverCountry is left
                // as it was.
                server = null
            }
        }
    }
}
