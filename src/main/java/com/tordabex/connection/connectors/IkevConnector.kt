/*
 * Drives an IKEv2 tunnel through the strongSwan library for the app's connection layer. When the
 * object is built, it binds VpnStateService. Once bound, a listener turns that service's states
 * into ConnectionServiceState updates on the shared ConnectionService and disconnects on any
 * reported error. selectServer must run before connect. It saves a strongSwan profile for the
 * server and records that profile's UUID on the Server. connect then passes that UUID to
 * strongSwan's control activity to start the tunnel.
 */
package com.tordabex.connection.connectors

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder

import androidx.core.content.ContextCompat

import com.tordabex.connection.ConnectionService
import com.tordabex.connection.ConnectionServiceState
import com.tordabex.connection.VpnConnector
import com.tordabex.model.Server
import com.tordabex.util.ext.parseCertificate
import com.tordabex.util.ext.storeCertificate

import org.strongswan.android.data.VpnProfile
import org.strongswan.android.data.VpnProfileDataSource
import org.strongswan.android.data.VpnType
import org.strongswan.android.logic.VpnStateService
import org.strongswan.android.ui.VpnProfileControlActivity
import org.strongswan.android.utils.traffic.ITrafficSpeedListener

class IkevConnector(
    private val context: Context,
    private val dataSource: VpnProfileDataSource,
    private val connectionService: ConnectionService
) : VpnConnector {

    /**
     * Null until the bind in init completes, and null again after the service disconnects, so
     * every use goes through a safe call.
     */
    private var _service: VpnStateService? = null
    /**
     * Set only by selectServer, and connect does nothing while it is null.
     */
    private var _server: Server? = null

    private val _serviceConnection = object : ServiceConnection {
        override fun onServiceDisconnected(name: ComponentName?) {
            _service = null
        }

        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            _service = (service as VpnStateService.LocalBinder).service

            _service?.registerListener({
                // A state that matches no branch leaves the reported connection state as it was.
                // DISCONNECTING is already reported as DISCONNECTED before the tunnel is fully
                // down.
                when {
                    _service?.state == VpnStateService.State.CONNECTED -> {
                        connectionService.updateConnectionState(ConnectionServiceState.CONNECTED)
                    }
                    _service?.state == VpnStateService.State.DISCONNECTING -> {
                        connectionService.updateConnectionState(ConnectionServiceState.DISCONNECTED)
                    }
                    _service?.state == VpnStateService.State.DISABLED -> {
                        connectionService.updateConnectionState(ConnectionServiceState.DISCONNECTED)
                    }
                    _service?.state == VpnStateService.State.CONNECTING -> {
                        connectionService.updateConnectionState(ConnectionServiceState.CONNECTING)
                    }
                }

                // Any reported error tears the tunnel down
                if (_service?.errorState != VpnStateService.ErrorState.NO_ERROR) {
                    _service?.disconnect()
                }
            }, object : ITrafficSpeedListener {
                override fun onTrafficSpeedMeasured(
                    upSpeed: Double,
                    downSpeed: Double,
                    uploadBytes: Long,
                    downloadBytes: Long
                ) {
                }
            })
        }
    }

    init {
        val serviceIntent = Intent(context, VpnStateService::class.java)
        // BIND_AUTO_CREATE creates the service if it is not running. Binding is asynchronous, so
        // _service is still null right after construction.
        context.bindService(serviceIntent, _serviceConnection, Context.BIND_AUTO_CREATE)
    }

    override fun connect() {
        if (_server == null) {
            return
        }

        // The tunnel is started by strongSwan's activity, not through _service, so connect works
        // even before the bind finishes.
        val startIntent = Intent(context, VpnProfileControlActivity::class.java)
        startIntent.action = "org.strongswan.android.action.START_PROFILE"
        startIntent.putExtra("org.strongswan.android.VPN_PROFILE_ID", _server!!.uuid)
        // Needed because context may not be an Activity, and starting an activity from any other
        // context requires a new task.
        startIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        ContextCompat.startActivity(context, startIntent, null)
    }

    override fun disconnect() {
        _service?.disconnect()
        // Reports DISCONNECTED at once instead of waiting for the listener, so the state changes
        // even while _service is null.
        connectionService.updateConnectionState(ConnectionServiceState.DISCONNECTED)
    }

    override fun selectServer(server: Server, authData: String): Boolean {
        dataSource.open()
        val certificate = server.certificateFile?.parseCertificate()

        certificate?.storeCertificate()

        val profile = VpnProfile()
        // The domain is used when present, and the address only when the domain is null. The
        // profile name follows the same rule.
        profile.gateway = server.domain ?: server.address
        profile.vpnType = VpnType.IKEV2_EAP
        profile.name = server.domain ?: server.address
        profile.username = authData
        profile.password = authData
        // Copying the profile UUID onto the server links the two, and connect sends this value as
        // the profile id.
        server.uuid = profile.getUUID().toString()

        _server = server

        dataSource.insertProfile(profile)
        dataSource.close()

        return true
    }
}
