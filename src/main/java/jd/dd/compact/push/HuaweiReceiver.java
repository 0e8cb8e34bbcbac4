/*
 * Receives HMS push broadcasts and forwards two kinds to JDPushClient. Each token, from either
 * onToken overload, goes to onThirdDeviceToken for the Huawei channel. A notification-opened event
 * is reported as a click without launching anything. Messages, push state and other events call
 * the superclass and are only logged.
 */
package jd.dd.compact.push;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.huawei.hms.support.api.push.PushReceiver;

import java.io.UnsupportedEncodingException;

public class HuaweiReceiver extends PushReceiver {
    @Override
    public void onEvent(Context context, Event event, Bundle bundle) {
        super.onEvent(context, event, bundle);
        Log.e("push", "onEvent: " + event);
        if (event == Event.NOTIFICATION_OPENED) {
            // Passes empty content and needLaunch false, so JDPushClient starts no activity and
            // only tells its notification listener.
            JDPushClient.instance().onThirdPlatfomNotificationClicked(context, PushChannels.HUAWEI.getChanelType(), "", false);
        }
    }

    @Override
    public void onToken(Context context, String token, Bundle bundle) {
        super.onToken(context, token, bundle);
        Log.e("push", "onToken: " + token);
        JDPushClient.instance().onThirdDeviceToken(PushChannels.HUAWEI, token);
    }

    @Override
    public boolean onPushMsg(Context context, byte[] bytes, Bundle bundle) {
        Log.e("push", "onPushMsg: ");
        if (bytes != null) {
            String content = null;
            try {
                // If decoding throws, content stays null and the log shows "null".
                content = new String(bytes, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            Log.e("push", "onPushMsg: " + content);
        }

        return super.onPushMsg(context, bytes, bundle);
    }

    @Override
    public void onPushMsg(Context context, byte[] bytes, String extra) {
        super.onPushMsg(context, bytes, extra);
        Log.e("push", "onPushMsg: " + extra);
    }

    @Override
    public void onPushState(Context context, boolean b) {
        super.onPushState(context, b);
        Log.e("push", "onPushState: " + b);
    }

    @Override
    public void onToken(Context context, String token) {
        super.onToken(context, token);
        Log.e("push", "onToken: " + token);
        JDPushClient.instance().onThirdDeviceToken(PushChannels.HUAWEI, token);
    }
}
