/*
 * Stand-in for Outline's org.outline.TunnelConfig (the Outline Android library is not served): the
 * tunnel the app asks VpnTunnelService to start, as GhostWalkConnector fills it in.
 */
package org.outline;

public class TunnelConfig {
    public String id;
    public String name;
    public String address;
    public int port;
    public int managerPort;
    public String login;
    public String password;
}
