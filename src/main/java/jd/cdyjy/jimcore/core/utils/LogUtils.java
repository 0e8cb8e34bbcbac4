/*
 * Passes messages to android.util.Log under a tag. One switch silences all levels, and the
 * single-argument form uses a fixed tag.
 */
package jd.cdyjy.jimcore.core.utils;

import android.util.Log;

/**
 * Log output of the core library; LOG turns it on or off.
 */
public class LogUtils {
    /**
     * Public and mutable: while it is false, every method here does nothing.
     */
    public static boolean LOG = true;

    private static final String DEFAULT_TAG = "jimcore";

    public static void d(String msg) {
        d(DEFAULT_TAG, msg);
    }

    public static void d(String tag, String msg) {
        // String.valueOf makes a null message print as "null".
        if (LOG) Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        if (LOG) Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        if (LOG) Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        if (LOG) Log.e(tag, String.valueOf(msg));
    }
}
