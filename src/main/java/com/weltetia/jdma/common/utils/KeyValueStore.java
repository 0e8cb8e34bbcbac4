/*
 * Stores and reads strings in a private preferences file of its own. Both methods go through the
 * application context, so any context of the app reaches the same file.
 */
package com.weltetia.jdma.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The analytics SDK's own small store of string values, kept in a private preferences file.
 */
public class KeyValueStore {
    private static final String PREF_NAME = "jdma_kv";

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static void putString(String key, String value, Context context) {
        // apply writes to disk in the background and returns at once. A getString right after it
        // already sees the new value in memory.
        prefs(context).edit().putString(key, value).apply();
    }

    /**
     * Returns null when nothing is stored under the key.
     */
    public static String getString(String key, Context context) {
        return prefs(context).getString(key, null);
    }
}
