// Stand-in for the phone maker's push service (Meizu): brand check.
package com.meizu.cloud.pushsdk.util;

import android.os.Build;

public class MzSystemUtils {
    public static boolean isBrandMeizu() {
        return "meizu".equalsIgnoreCase(Build.BRAND);
    }
}
