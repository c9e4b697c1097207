/*
 * Stand-in for Outline's org.outline.IVpnTunnelService (the Outline Android library is not served;
 * there it is an AIDL interface). Written by hand, without the AIDL compiler: Stub is a Binder that
 * carries its implementation as the local interface, and Stub.asInterface gives that local object
 * back. VpnTunnelService runs in the app's process, so there is no remote proxy.
 */
package org.outline;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface IVpnTunnelService extends IInterface {
    /** Starts the tunnel; 0 on success, otherwise an error code. */
    int startTunnel(TunnelConfig config, boolean isUdpSupported);

    /** Stops the tunnel with this id; 0 on success, otherwise an error code. */
    int stopTunnel(String tunnelId);

    /** Keeps the key the service would report errors with. */
    void initErrorReporting(String apiKey);

    abstract class Stub extends Binder implements IVpnTunnelService {
        private static final String DESCRIPTOR = "org.outline.IVpnTunnelService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The service behind the binder, or null when it is not a local VpnTunnelService binder. */
        public static IVpnTunnelService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IVpnTunnelService ? (IVpnTunnelService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
