/*
 * Stand-in for strongSwan's org.strongswan.android.data.VpnType (the strongSwan Android library is
 * not served): the kind of a VPN profile. The app only creates IKEv2 profiles with EAP
 * authentication.
 */
package org.strongswan.android.data;

public enum VpnType {
    IKEV2_EAP
}
