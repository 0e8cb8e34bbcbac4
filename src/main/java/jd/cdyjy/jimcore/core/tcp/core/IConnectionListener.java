/*
 * Callback contract through which a connection reports its lifecycle: a successful connect, a
 * normal close, a close caused by an error, a pending reconnect delay, an outright connect
 * failure, and whether each address tried during a connect was reachable or failed. Every method
 * returns void, so a listener can only observe and cannot change what the connection does.
 */
package jd.cdyjy.jimcore.core.tcp.core;

import java.net.InetSocketAddress;

/**
 * A connection listener is used to listener for important events on a
 * particular connection like when that connection is closed or reconnection
 * tasks have started or completed.
 */
public interface IConnectionListener {

    /**
     * Takes no arguments, so a listener that needs the host or port must get them from the
     * connection itself.
     */
    public void connectionSuccessful();

    /**
     * Notification that the connection was closed normally.
     */
    public void connectionClosed();

    /**
     * Notification that the connection was closed due to an exception. When
     * abruptly disconnected it is possible for the Connection to try
     * reconnecting to the server.
     * 
     * @param e
     *            the exception.
     */
    public void connectionClosedOnError(Exception e);

    /**
     * The connection will retry to reconnect in the specified number of seconds.
     * 
     * @param seconds
     *            the number of seconds until a reconnection attempt will be made.
     */
    public void reconnectingIn(int seconds);

    /**
     * Carries the causing exception, like connectionClosedOnError, but is a separate callback so
     * listeners can handle this case apart from a close.
     */
    public void connectionFailed(Exception e);

    /**
     * The socket reached the server: host as asked, address as resolved.
     */
    public void connectReachable(String host, String address, int port);

    /**
     * A connect attempt to this address failed.
     */
    public void connectionException(InetSocketAddress address, Exception e);
}
