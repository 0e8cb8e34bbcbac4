// Stand-in for the crash-report service: records its settings and sends nothing.
package com.tencent.bugly;

import android.content.Context;
import android.util.Log;

public class Bugly {
    private static String appId;
    private static boolean debug;

    public static synchronized void init(Context context, String id, boolean isDebug) {
        appId = id;
        debug = isDebug;
        // Only logs; the real SDK reports crashes.
        Log.i("Bugly", "crash reports off (stand-in), appId=" + appId + ", debug=" + debug);
    }
}
