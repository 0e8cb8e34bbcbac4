/*
 * Wraps one private SharedPreferences file per module name, prefixed with pref_module_, so modules
 * with different names never share keys. Every put opens its own editor and commits with apply,
 * which updates memory at once and writes to disk in the background. The getters read the
 * in-memory values and return the given default when a key is missing.
 */
package jd.cdyjy.jimcore.core.dblib.pref;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key-value settings kept in one SharedPreferences file per module name (a user's pin, or a
 * shared name).
 */
public class PreferencesStorageModule {

    private final SharedPreferences preferences;

    public PreferencesStorageModule(Context context, String moduleName) {
        // For example, moduleName "abc" opens pref_module_abc, and a null name gives
        // pref_module_null through string concatenation.
        preferences = context.getSharedPreferences("pref_module_" + moduleName, Context.MODE_PRIVATE);
    }

    public void put(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void put(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public void put(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public void put(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public String getString(String key, String defValue) {
        // Reading a key that was stored with another type throws ClassCastException, so each key
        // must keep one type.
        return preferences.getString(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }
}
