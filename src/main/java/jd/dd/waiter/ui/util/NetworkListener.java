/*
 * Receives whether a network is available when the connection state changes.
 */
package jd.dd.waiter.ui.util;

public interface NetworkListener {
    public void onNetworkStateChanged(boolean hasNetwork);
}
