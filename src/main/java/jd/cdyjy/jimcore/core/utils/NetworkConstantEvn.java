/*
 * Keeps the network timeouts that the connection code reads as static fields. The two adjust
 * methods rewrite the fields from fixed base values rather than scaling the current ones, so
 * repeated calls never compound, and whichever ran last wins.
 */
package jd.cdyjy.jimcore.core.utils;

import android.content.Context;

/**
 * Network timing of the core (milliseconds), fitted to the kind of network in use.
 */
public class NetworkConstantEvn {
    /**
     * The heartbeat, packet and socket timeouts are never changed by the methods here.
     */
    public static int HEARTBEAT_INTERVAL_SEND = 30 * 1000;
    public static int RECEIVED_PACKET_TIMEOUT = 90 * 1000;
    public static int TCP_SOCKET_SO_TIMEOUT = 60 * 1000;
    public static int TCP_CONNECT_TIMEOUT = 15 * 1000;
    public static int TCP_PROTOCOL_REQUEST_TIMEOUT = 15 * 1000;
    public static int HTTP_CONNECTION_TIMEOUT = 15 * 1000;
    public static int HTTP_READ_TIMEOUT = 20 * 1000;

    /**
     * Slow networks (2G) get twice the connect and request timeouts, the others the defaults.
     */
    public static void adjustNetworkEvnParameter(Context context) {
        String type = NetworkUtils.getNetworkClass(context);
        // On 2G the factor is 2, giving 30000 ms for connect and request and 40000 ms for HTTP
        // read. Every other class, including none or unknown, gets the base values.
        int factor = "ACCESS_TYPE_2G".equals(type) ? 2 : 1;
        TCP_CONNECT_TIMEOUT = 15 * 1000 * factor;
        TCP_PROTOCOL_REQUEST_TIMEOUT = 15 * 1000 * factor;
        HTTP_CONNECTION_TIMEOUT = 15 * 1000 * factor;
        HTTP_READ_TIMEOUT = 20 * 1000 * factor;
    }

    /**
     * A weak wifi signal (level 0 or 1 of 5) gets the slow-network timeouts.
     */
    public static void resetWifiEvn(int level) {
        // Level 0 or 1 doubles the TCP connect and request timeouts to 30000 ms. The HTTP timeouts
        // are left as they were.
        int factor = level <= 1 ? 2 : 1;
        TCP_CONNECT_TIMEOUT = 15 * 1000 * factor;
        TCP_PROTOCOL_REQUEST_TIMEOUT = 15 * 1000 * factor;
    }
}
