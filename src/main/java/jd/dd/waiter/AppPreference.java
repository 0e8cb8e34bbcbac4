/*
 * Static helpers over one private SharedPreferences file, which each call opens by name. Writes
 * use apply, so they reach memory at once and disk in the background. Reads return the given
 * default when a key is missing.
 */
package jd.dd.waiter;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept in one shared preferences file.
 */
public class AppPreference {

    /**
     * Changing this name points every getter at a new, empty file.
     */
    private static final String NAME = "dd_preference";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /** A key as it is stored: trimmed, and never null. */
    public static String checkKey(String key) {
        // Example: " a " becomes "a" and null becomes "". The put and get methods here do not
        // apply this, so keys stored trimmed must also be trimmed when read.
        return key == null ? "" : key.trim();
    }

    public static void putString(Context context, String key, String value) {
        // apply returns before the disk write, yet a read right after already sees the new value
        // from memory.
        sp(context).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key) {
        // A missing key gives null.
        return getString(context, key, null);
    }

    public static String getString(Context context, String key, String defValue) {
        return sp(context).getString(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        sp(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key) {
        // A missing key gives false.
        return getBoolean(context, key, false);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        // Throws ClassCastException when the key holds a value of another type, like the other
        // SharedPreferences getters.
        return sp(context).getBoolean(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        sp(context).edit().putInt(key, value).apply();
    }

    public static void putLong(Context context, String key, long value) {
        sp(context).edit().putLong(key, value).apply();
    }

    public static long getLong(Context context, String key, long defValue) {
        return sp(context).getLong(key, defValue);
    }

    public static void remove(Context context, String key) {
        sp(context).edit().remove(key).apply();
    }
}
