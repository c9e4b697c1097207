/*
 * Stand-in for Outline's org.outline.vpn.VpnTunnelService (the Outline Android library is not
 * served): the bound service that runs the tunnel. A VPN engine is a device, so this stand-in does
 * no tunnelling: startTunnel checks the config, keeps it as the running tunnel and broadcasts
 * "onStatusChange" (category: the app's package, extra PAYLOAD: the TunnelStatus value) with
 * CONNECTED; stopTunnel of the running tunnel's id broadcasts DISCONNECTED. The broadcast is sent
 * to the app's own package, which is what GhostWalkConnector's not-exported receiver accepts.
 */
package org.outline.vpn;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import org.outline.IVpnTunnelService;
import org.outline.TunnelConfig;

public class VpnTunnelService extends Service {
    public static final String STATUS_BROADCAST_ACTION = "onStatusChange";

    public enum MessageData {
        PAYLOAD("payload");

        public final String value;

        MessageData(String value) {
            this.value = value;
        }
    }

    public enum TunnelStatus {
        INVALID(-1),
        CONNECTED(0),
        DISCONNECTED(1);

        public final int value;

        TunnelStatus(int value) {
            this.value = value;
        }
    }

    private static final int NO_ERROR = 0;
    private static final int ILLEGAL_SERVER_CONFIGURATION = 1;
    private static final int TUNNEL_NOT_RUNNING = 2;

    private TunnelConfig activeTunnel;
    private String errorReportingApiKey;

    private final IVpnTunnelService.Stub binder = new IVpnTunnelService.Stub() {
        @Override
        public int startTunnel(TunnelConfig config, boolean isUdpSupported) {
            return VpnTunnelService.this.startTunnel(config);
        }

        @Override
        public int stopTunnel(String tunnelId) {
            return VpnTunnelService.this.stopTunnel(tunnelId);
        }

        @Override
        public void initErrorReporting(String apiKey) {
            synchronized (VpnTunnelService.this) {
                errorReportingApiKey = apiKey;
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    private synchronized int startTunnel(TunnelConfig config) {
        if (config == null || isBlank(config.id) || isBlank(config.address)
                || !isPort(config.port) || !isPort(config.managerPort)
                || config.login == null || config.password == null) {
            return ILLEGAL_SERVER_CONFIGURATION;
        }
        activeTunnel = config;
        broadcastStatus(TunnelStatus.CONNECTED);
        return NO_ERROR;
    }

    private synchronized int stopTunnel(String tunnelId) {
        if (activeTunnel == null || !activeTunnel.id.equals(tunnelId)) {
            return TUNNEL_NOT_RUNNING;
        }
        activeTunnel = null;
        broadcastStatus(TunnelStatus.DISCONNECTED);
        return NO_ERROR;
    }

    /** The tunnel ends with its service. */
    @Override
    public synchronized void onDestroy() {
        if (activeTunnel != null) {
            activeTunnel = null;
            broadcastStatus(TunnelStatus.DISCONNECTED);
        }
        super.onDestroy();
    }

    private void broadcastStatus(TunnelStatus status) {
        Intent intent = new Intent(STATUS_BROADCAST_ACTION);
        intent.addCategory(getPackageName());
        intent.setPackage(getPackageName());
        intent.putExtra(MessageData.PAYLOAD.value, status.value);
        sendBroadcast(intent);
    }

    private static boolean isPort(int port) {
        return port > 0 && port <= 65535;
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
