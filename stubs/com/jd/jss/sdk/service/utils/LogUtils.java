// Stand-in for the cloud file store SDK's logger.
package com.jd.jss.sdk.service.utils;

import android.util.Log;

public class LogUtils {

    public static void d(String msg) {
        Log.d("JSS", String.valueOf(msg));
    }
}
