/*
 * Reads device and app facts with fallbacks instead of failures, and holds one shared partial wake
 * lock. acquireWakeLock and releaseWakeLock share that lock under the class lock.
 */
package jd.cdyjy.jimcore.core.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * Facts about the device and the app, and the wake lock held while a login runs.
 */
public class TelephoneUtils {
    private static final String PREF = "core_device";
    /**
     * Made on the first acquire and reused afterwards.
     */
    private static PowerManager.WakeLock sWakeLock;

    /**
     * A random id made once per installation and kept in the preferences.
     */
    public static synchronized String getUUid(Context context) {
        // Synchronized so that two first calls cannot each make and store a different id.
        SharedPreferences sp = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
        String uuid = sp.getString("uuid", null);
        if (TextUtils.isEmpty(uuid)) {
            // Removing the dashes leaves 32 hex characters.
            uuid = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("uuid", uuid).apply();
        }
        return uuid;
    }

    public static String getDeviceId(Context context) {
        String id = null;
        try {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
        }
        // Falls back to the per-installation uuid when ANDROID_ID is empty or cannot be read.
        return TextUtils.isEmpty(id) ? getUUid(context) : id;
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            // Gives an empty string when the package info cannot be read.
            return "";
        }
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static synchronized void acquireWakeLock(Context context) {
        try {
            if (sWakeLock == null) {
                PowerManager pm = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
                sWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "jimcore:login");
                // Not reference counted: one release frees the lock however many acquires came
                // before it.
                sWakeLock.setReferenceCounted(false);
            }
            // The 60 s timeout frees the lock even if release is never called, and each acquire
            // starts the timeout again.
            sWakeLock.acquire(60 * 1000L);
        } catch (Exception e) {
            LogUtils.e("TelephoneUtils", "acquireWakeLock " + e.toString());
        }
    }

    public static synchronized void releaseWakeLock() {
        try {
            // isHeld avoids releasing a lock that is not held. Any other error is logged.
            if (sWakeLock != null && sWakeLock.isHeld()) {
                sWakeLock.release();
            }
        } catch (Exception e) {
            LogUtils.e("TelephoneUtils", "releaseWakeLock " + e.toString());
        }
    }
}
