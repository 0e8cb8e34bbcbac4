/*
 * Reads and writes one private SharedPreferences file by key, with timed checks on top:
 * rememberTimeNow stores the clock under a key and checkExpired compares against it. Every write
 * calls commit, which saves to disk before returning.
 */
package jd.cdyjy.jimcore.tools;

import android.content.Context;
import android.content.SharedPreferences;

import jd.cdyjy.jimcore.App;

/**
 * The core's own preferences (one file shared by every user of the device).
 */
public class CorePrefUtils {
    private static final String NAME = "jimcore_pref";

    /**
     * Looks the file up on each call through the app context, so App must have its context ready
     * before any method here runs.
     */
    private static SharedPreferences pref() {
        return App.getAppContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static long getLong(String key, long def) {
        return pref().getLong(key, def);
    }

    public static void putLong(String key, long val) {
        pref().edit().putLong(key, val).commit();
    }

    public static int getInt(String key, int def) {
        return pref().getInt(key, def);
    }

    public static void putInt(String key, int val) {
        pref().edit().putInt(key, val).commit();
    }

    public static String getString(String key, String def) {
        return pref().getString(key, def);
    }

    public static void putString(String key, String val) {
        pref().edit().putString(key, val).commit();
    }

    public static void remove(String key) {
        pref().edit().remove(key).commit();
    }

    /**
     * Stores now as the time of this key.
     */
    public static void rememberTimeNow(String key) {
        putLong(key, System.currentTimeMillis());
    }

    /**
     * Whether more than interval ms have passed since the time stored under key (or none is stored).
     */
    public static boolean checkExpired(String key, long interval) {
        long last = getLong(key, 0);
        long now = System.currentTimeMillis();
        // A missing key reads as 0, so the first check expires; with last 1000, interval 500 and
        // now 1600 the gap is 600, so it is expired. A clock earlier than last also counts as
        // expired.
        return now - last > interval || now < last;
    }

    /**
     * checkExpired, storing now as the new time when it has expired.
     */
    public static boolean checkExpiredAndRememberTime(String key, long interval) {
        boolean expired = checkExpired(key, interval);
        if (expired) {
            rememberTimeNow(key);
        }
        return expired;
    }
}
