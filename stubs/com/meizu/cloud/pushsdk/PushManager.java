// Stand-in for the phone maker's push service (Meizu): there is no Flyme push service here, so a check reports nothing.
package com.meizu.cloud.pushsdk;

import android.content.Context;
import android.util.Log;

public class PushManager {
    public static void checkPush(Context context, String appId, String appKey, String pushId) {
        // Only logs, and the receiver hears nothing back; the Meizu SDK asks the push service for
        // its switch state and reports it through onPushStatus.
        Log.i("MzPush", "checkPush " + appId + " " + pushId + ": no push service on this device");
    }
}
