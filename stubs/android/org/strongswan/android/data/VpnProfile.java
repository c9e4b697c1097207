/*
 * Stand-in for strongSwan's org.strongswan.android.data.VpnProfile (the strongSwan Android library
 * is not served): one VPN profile as the app fills it in and VpnProfileDataSource stores it. A new
 * profile gets a random UUID, by which it is found again when it is started.
 */
package org.strongswan.android.data;

import java.util.UUID;

public class VpnProfile {
    private long id = -1;
    private UUID uuid = UUID.randomUUID();
    private String name;
    private String gateway;
    private VpnType vpnType;
    private String username;
    private String password;

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }

    public UUID getUUID() { return uuid; }
    public void setUUID(UUID uuid) { this.uuid = uuid; }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public String getGateway() { return gateway; }
    public void setGateway(String gateway) { this.gateway = gateway; }

    public VpnType getVpnType() { return vpnType; }
    public void setVpnType(VpnType vpnType) { this.vpnType = vpnType; }

    public String getUsername() { return username; }
    public void setUsername(String username) { this.username = username; }

    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }
}
