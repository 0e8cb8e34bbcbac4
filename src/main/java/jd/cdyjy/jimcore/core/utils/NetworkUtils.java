/*
 * Asks the connectivity and wifi services about the active network. Each method catches every
 * exception and returns a neutral answer, so callers never see a failure.
 */
package jd.cdyjy.jimcore.core.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

/**
 * State of the device's network.
 */
public class NetworkUtils {

    /**
     * Gives false when the service is missing, when there is no active network and on any
     * exception.
     */
    public static boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * ACCESS_TYPE_WIFI, ACCESS_TYPE_2G, ACCESS_TYPE_3G, ACCESS_TYPE_4G, or ACCESS_TYPE_UNKNOWN / ACCESS_TYPE_NONE.
     */
    public static String getNetworkClass(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            // A disconnected network counts as NONE before its type is looked at.
            if (info == null || !info.isConnected()) {
                return "ACCESS_TYPE_NONE";
            }
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return "ACCESS_TYPE_WIFI";
            }
            if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                // Only the listed subtypes count as 2G, and only LTE counts as 4G. Every other
                // known subtype, including ones not listed, counts as 3G.
                switch (info.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        return "ACCESS_TYPE_2G";
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        return "ACCESS_TYPE_4G";
                    case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                        return "ACCESS_TYPE_UNKNOWN";
                    default:
                        return "ACCESS_TYPE_3G";
                }
            }
        } catch (Exception e) {
        }
        // Reached for types that are neither wifi nor mobile, and after any exception.
        return "ACCESS_TYPE_UNKNOWN";
    }

    /**
     * Wifi signal level from 0 (weakest) to 4.
     */
    public static int getWifiSignalLevel(Context context) {
        try {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wm.getConnectionInfo();
            // With 5 levels the result is 0 to 4. Failure gives 0, which
            // NetworkConstantEvn.resetWifiEvn treats as weak.
            return WifiManager.calculateSignalLevel(info.getRssi(), 5);
        } catch (Exception e) {
            return 0;
        }
    }
}
