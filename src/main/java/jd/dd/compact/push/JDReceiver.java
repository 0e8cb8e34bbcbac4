/*
 * Receives the JD push SDK callbacks and forwards them to JDPushClient. Each message is parsed for
 * its title and content, shown as a notification, and then passed on as raw JSON. The device token
 * and the registration, bind and unbind statuses go to the matching JDPushClient handlers with the
 * reported channel type. Open-message status is only logged.
 */
package jd.dd.compact.push;

import android.annotation.SuppressLint;
import android.content.Context;

import com.weltetia.jdpush.PushMessageReceiver;
import com.weltetia.jdpush.entity.JDPushMessage;
import com.weltetia.jdpush.log.Log;

public class JDReceiver extends PushMessageReceiver {

    @Override
    public void onMessageArrived(Context context, String msg) {
        Log.e("push", String.format("onMessageArrived:%s", msg));

        // Title and content come from the parsed message; the full raw JSON is passed as the
        // notification extra and ends up in the launch intent as "extra".
        JDPushMessage message = JDPushMessage.parseJson(msg);
        showNotification(context, message.getMsg().getTitle(), message.getMsg().getContent(), msg);

        JDPushClient.instance().onPushReceiveMsg(msg, PushChannels.JD.getChanelType());
    }

    @Override
    public void getDeviceToken(Context context, String msg) {
        Log.e("push", String.format("getDeviceToken:%s", msg));
        JDPushClient.instance().onThirdDeviceToken(PushChannels.JD, msg);
    }

    @Override
    public void openMsgStatus(Context context, String status, String detail, int channelType) {
        Log.e("push", String.format("openMsgStatus:%s,%s,%d", status, detail, channelType));
    }

    @Override
    public void bingStatus(Context context, String status, String detail, int channelType) {
        Log.e("push", String.format("bingStatus:%s,%s,%d", status, detail, channelType));
        // The reported channelType, not a fixed channel, decides which channel is marked bound;
        // the same holds for unbind and registration below.
        JDPushClient.instance().onBingToken(status, channelType);
    }

    @Override
    public void unBingStatus(Context context, String status, String detail, int channelType) {
        Log.e("push", String.format("unBingStatus:%s,%s,%d", status, detail, channelType));
        JDPushClient.instance().onUnBingToken(status, channelType);
    }

    @Override
    public void registStatus(Context context, String status, String detail, int channelType) {
        Log.e("push", String.format("registStatus:%s,%s,%d", status, detail, channelType));
        JDPushClient.instance().onRegToken(status, channelType);
    }

    @SuppressLint("NewApi")
    private void showNotification(Context context, String title, String content, String json) {
        Log.e("push", String.format("showNotification:%s,%s", title, content));
        JDPushClient.instance().showNotification(title, content, json);
    }

}
