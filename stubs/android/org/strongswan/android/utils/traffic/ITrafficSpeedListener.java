/*
 * Stand-in for strongSwan's org.strongswan.android.utils.traffic.ITrafficSpeedListener (the
 * strongSwan Android library is not served): receives traffic measurements of the tunnel. The
 * stand-in VPN carries no traffic, so VpnStateService keeps these listeners but has nothing to
 * measure.
 */
package org.strongswan.android.utils.traffic;

public interface ITrafficSpeedListener {
    void onTrafficSpeedMeasured(double upSpeed, double downSpeed, long uploadBytes, long downloadBytes);
}
