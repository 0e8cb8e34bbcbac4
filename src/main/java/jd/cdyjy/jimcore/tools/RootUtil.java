/*
 * Checks the build tags first, then each listed path in order, returning true at the first match;
 * a null Build.TAGS goes straight to the path checks.
 */
package jd.cdyjy.jimcore.tools;

import android.os.Build;

import java.io.File;

/**
 * Whether the device looks rooted: test-keys build, or an su binary in a usual place.
 */
public class RootUtil {
    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su",
            "/system/app/Superuser.apk", "/data/local/xbin/su", "/data/local/bin/su"};

    public static boolean isDeviceRooted() {
        String tags = Build.TAGS;
        if (tags != null && tags.contains("test-keys")) {
            return true;
        }
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
