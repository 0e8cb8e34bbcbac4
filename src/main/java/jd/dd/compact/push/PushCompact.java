/*
 * Passes each app-level push call to the single JDPushClient instance and logs the step first
 * under the "push" tag. The client holds all the state, so these methods only pass calls on.
 */
package jd.dd.compact.push;

import android.app.Application;
import android.util.Log;

/**
 * What the app calls of the push channels: start at process start, bind to the signed-in user,
 * unbind at logout.
 */
public class PushCompact {
    private static final String TAG = "push";

    public static void registerPushSdk(Application app) {
        log("registerPushSdk");
        JDPushClient.instance().registerSdk(app);
    }

    public static void setNotificationListener(INotificationListener listener) {
        JDPushClient.instance().setNotificationListener(listener);
    }

    public static void setUserPin(String pin) {
        log("setUserPin " + pin);
        JDPushClient.instance().setUserPin(pin);
    }

    public static boolean logout(ILogoutListener listener) {
        log("logout");
        return JDPushClient.instance().logoutPushUser(listener);
    }

    public static void log(String msg) {
        // String.valueOf turns a null message into the text "null", so Log.d always receives a
        // non-null string.
        Log.d(TAG, String.valueOf(msg));
    }
}
