/*
 * Callbacks for a push logout: per-channel unbind, full logout, timeout.
 */
package jd.dd.compact.push;

public interface ILogoutListener {
    void onLogout(int channel, int status);
    void onFulllyLogout();
    void onTimeout();
}
