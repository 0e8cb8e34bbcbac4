/*
 * Keeps one offset between the server clock and the device clock. Every server-time read is the
 * device time plus that offset, so it stays correct while the device clock runs normally.
 */
package jd.cdyjy.jimcore.core.ipc_global;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jd.cdyjy.jimcore.core.utils.DateTimeUtils;
import jd.cdyjy.jimcore.core.utils.LogUtils;

/**
 * The server's clock, as the difference (ms) to the local one taken at login.
 */
public class ServerTime {
    public static long mTimeDiff = 0;

    /**
     * Takes the server's datetime ("yyyy-MM-dd HH:mm:ss"); an unreadable one leaves the difference.
     */
    public static void syncServerTime(String datetime) {
        Date d = DateTimeUtils.strToDate(datetime, DateTimeUtils.FORMAT);
        if (d != null) {
            // Example: the server says 10:00:05 while the device reads 10:00:00, giving mTimeDiff
            // 5000, so later reads add five seconds.
            mTimeDiff = d.getTime() - System.currentTimeMillis();
            LogUtils.d("ServerTime", "syncServerTime diff=" + mTimeDiff);
        }
    }

    public static long getServerTimeMillis() {
        return System.currentTimeMillis() + mTimeDiff;
    }

    /**
     * Now on the server's clock, "yyyy-MM-dd HH:mm:ss".
     */
    public static String getServerTime() {
        return new SimpleDateFormat(DateTimeUtils.FORMAT, Locale.getDefault()).format(new Date(getServerTimeMillis()));
    }
}
