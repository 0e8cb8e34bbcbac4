/*
 * Reads and writes strings in one private preferences file. saveString uses apply, so the write
 * reaches disk in the background while reads in this process see it at once.
 */
package com.weltetia.jdpush.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key-value settings of the push SDK.
 */
public class PushPreferences {
	private static final String NAME = "jdpush_preferences";

	private static SharedPreferences get(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static String getString(Context context, String key, String def) {
		return get(context).getString(key, def);
	}

	public static void saveString(Context context, String key, String value) {
		get(context).edit().putString(key, value).apply();
	}
}
