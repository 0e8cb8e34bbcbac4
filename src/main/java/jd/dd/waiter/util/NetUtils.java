/*
 * Checks for an active, connected network and opens HTTP connections with fixed time-outs only
 * when one exists. getConncetion returns null instead of throwing, so callers must test the result
 * before connecting.
 */
package jd.dd.waiter.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Network state and plain HTTP connections (the JVM's proxy settings apply).
 */
public class NetUtils {

    /** How long a screen waits for a TCP answer before it gives up, in milliseconds. */
    public static int tcpRequestTimeout = 15 * 1000;

    /**
     * Time-outs in milliseconds: 20 s to connect and 30 s for each read.
     */
    private static final int CONNECT_TIMEOUT = 20 * 1000;
    private static final int READ_TIMEOUT = 30 * 1000;

    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Requires isConnected, not just a non-null info, so a network that is still connecting
        // counts as unavailable.
        return info != null && info.isConnected();
    }

    /**
     * A connection to the URL with the app's time-outs, not yet connected; null when there is
     * no network or the URL cannot be opened.
     */
    public static HttpURLConnection getConncetion(Context context, String url) {
        if (!isNetworkAvailable(context)) {
            return null;
        }
        try {
            // openConnection does not contact the server; the caller makes the connection. A
            // malformed URL ends up in the IOException branch.
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            return conn;
        } catch (IOException e) {
            LogUtils.e("NetUtils", "getConncetion " + url, e);
            return null;
        } catch (ClassCastException e) {
            LogUtils.e("NetUtils", "not an http url " + url, e);
            return null;
        }
    }
}
