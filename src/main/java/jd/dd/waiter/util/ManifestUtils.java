/*
 * Reads this app's package name and version from the package manager, and asks the activity
 * manager which activity is on top and whether the app is in the foreground. Missing data becomes
 * a neutral value (empty name, code 0, null or false) rather than an exception, so callers can use
 * the results without a try block.
 */
package jd.dd.waiter.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.List;

/**
 * The app's package, version and the task on top.
 */
public class ManifestUtils {

    /**
     * The checked exception becomes null, which getVersionName and getVersionCode turn into "" and
     * 0.
     */
    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    public static String getPackageName(Context context) {
        // Unlike the other methods, this one accepts a null context and returns null for it.
        return context == null ? null : context.getPackageName();
    }

    private static ComponentName getTopActivity(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return null;
        }
        // Asks for at most one task, the one that ran most recently, and the caller returns its
        // top activity.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (tasks == null || tasks.isEmpty()) {
            return null;
        }
        return tasks.get(0).topActivity;
    }

    /** Class name of the activity on top of the running task, or null. */
    public static String getTopActivityName(Context context) {
        ComponentName top = getTopActivity(context);
        return top == null ? null : top.getClassName();
    }

    /** True when this app's main process is in the foreground. */
    public static boolean isRunningForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // Matches only the process whose name equals the package name, which is the main
            // process. Processes named with a ':' suffix do not count, even when they are in the
            // foreground.
            if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && context.getPackageName().equals(process.processName)) {
                return true;
            }
        }
        return false;
    }
}
