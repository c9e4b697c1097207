/*
 * Drives a tunnel that runs in a separate Android service, VpnTunnelService. On construction it
 * registers a status broadcast receiver and binds to that service, keeping the binder interface in
 * vpnTunnelService. selectServer must succeed first, because it builds the TunnelConfig that
 * connect passes to startTunnel. Status broadcasts and connect and disconnect calls all become
 * ConnectionServiceState updates on connectionService.
 */
package com.tordabex.connection.connectors

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import com.tordabex.connection.ConnectionService
import com.tordabex.connection.ConnectionServiceState
import com.tordabex.connection.VpnConnector
import com.tordabex.model.Server
import com.tordabex.util.AppCache
import com.tordabex.util.AppCacheKeys
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.outline.IVpnTunnelService
import org.outline.TunnelConfig
import org.outline.vpn.VpnTunnelService

class GhostWalkConnector(private val context: Context, private val connectionService: ConnectionService) : VpnConnector {
    private var conf: TunnelConfig? = null
    private var vpnTunnelService: IVpnTunnelService? = null
    private var routeDomain: String? = null
    /**
     * Reads the integer status payload from each broadcast, using INVALID when it is absent, and
     * hands it to the callback.
     */
    private class VpnTunnelBroadcastReceiver(val onChangeState: (Int) -> Unit) : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            onChangeState(intent.getIntExtra(
                VpnTunnelService.MessageData.PAYLOAD.value,
                VpnTunnelService.TunnelStatus.INVALID.value))
        }
    }
    private lateinit var broadcastReceiver: VpnTunnelBroadcastReceiver

    /**
     * Binding is asynchronous, so vpnTunnelService stays null until onServiceConnected runs. A
     * connect call in that window reports DISCONNECTED.
     */
    private val serviceConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(componentName: ComponentName, binder: IBinder) {
            vpnTunnelService = IVpnTunnelService.Stub.asInterface(binder)
            vpnTunnelService?.initErrorReporting("")
        }
        override fun onServiceDisconnected(componentName: ComponentName) {
            this@GhostWalkConnector.onServiceDisconnected()
        }
    }

    init {
        // CONNECTED and DISCONNECTED map directly; every other status, INVALID included, is shown
        // as CONNECTING.
        broadcastReceiver =  VpnTunnelBroadcastReceiver {
            if (it == VpnTunnelService.TunnelStatus.CONNECTED.value)
                connectionService.updateConnectionState(ConnectionServiceState.CONNECTED)
            else if (it == VpnTunnelService.TunnelStatus.DISCONNECTED.value)
                connectionService.updateConnectionState(ConnectionServiceState.DISCONNECTED)
            else
                connectionService.updateConnectionState(ConnectionServiceState.CONNECTING)
        }
        val intentFilter = IntentFilter()
        // Only broadcasts with action onStatusChange and a category equal to this app's package
        // name reach the receiver. From Android 13 on, it is also registered as not exported.
        intentFilter.addAction("onStatusChange")
        intentFilter.addCategory(context.packageName)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            context.registerReceiver(broadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED)
        else
            context.registerReceiver(broadcastReceiver, intentFilter)

        context.bindService(Intent(context, VpnTunnelService::class.java),
            serviceConnection, Context.BIND_AUTO_CREATE)
    }

    /**
     * Rebinds when the service connection is lost, adding autostart set to false to the intent.
     */
    private fun onServiceDisconnected() {
        val autoStartIntent = Intent(context, VpnTunnelService::class.java)
        autoStartIntent.putExtra("autostart", false)
        context.bindService(autoStartIntent, serviceConnection, Context.BIND_AUTO_CREATE)
    }

    override fun connect() {
        connectionService.updateConnectionState(ConnectionServiceState.CONNECTING)
        // startTunnel runs on the IO dispatcher; the failure state is posted back to the main
        // thread.
        CoroutineScope(Dispatchers.IO).launch {
            val error = vpnTunnelService?.startTunnel(
                conf,
                AppCache.getBool(AppCacheKeys.UDP_ENABLED))
            // A missing service or a non-zero code means the tunnel did not start
            if (error != 0) {
                Handler(Looper.getMainLooper()).post {
                    connectionService.updateConnectionState(ConnectionServiceState.DISCONNECTED)
                }
            }
        }
    }

    override fun disconnect() {
        connectionService.updateConnectionState(ConnectionServiceState.CONNECTING)
        // Uses the same id that selectServer writes into the config. DISCONNECTED is posted right
        // away instead of waiting for a status broadcast.
        vpnTunnelService?.stopTunnel("MATRESHKA TUNNEL")
        Handler(Looper.getMainLooper()).post {
            connectionService.updateConnectionState(ConnectionServiceState.DISCONNECTED)
        }
    }

    override fun selectServer(server: Server, authData: String): Boolean {
        // Both ports are required; returning false leaves any earlier conf unchanged.
        if (server.ghostWalkPort == null || server.ghostWalkManagerPort == null) return false
        conf = TunnelConfig()
        conf?.let {
            it.name = "Matreshka VPN"
            it.id = "MATRESHKA TUNNEL"
            it.address = server.address
            // authData serves as both password and login.
            it.password = authData
            it.login = authData
            it.port = server.ghostWalkPort!!
            it.managerPort = server.ghostWalkManagerPort!!
        }
        return true
    }
}
