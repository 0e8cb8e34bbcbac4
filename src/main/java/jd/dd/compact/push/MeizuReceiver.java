/*
 * Handles Meizu push callbacks for the app's Meizu channel. The push id from registration,
 * delivered through either the deprecated onRegister or onRegisterStatus, becomes the channel's
 * device token in JDPushClient. onRegisterStatus also calls PushManager.checkPush with the
 * channel's app id, key and that push id. A notification click reports its content and asks
 * JDPushClient to launch the app. Every other callback only logs.
 */
package jd.dd.compact.push;

import android.content.Context;
import android.content.Intent;

import com.meizu.cloud.pushsdk.MzPushMessageReceiver;
import com.meizu.cloud.pushsdk.PushManager;
import com.meizu.cloud.pushsdk.notification.PushNotificationBuilder;
import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus;
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus;

public class MeizuReceiver extends MzPushMessageReceiver {
    public static final String TAG = "push";

    @Override
    public void onHandleIntent(Context context, Intent intent) {
        // Logs the action, the extras and command_type of each intent before handing it to the
        // superclass.
        if (intent != null) {
            PushCompact.log("action:" + intent.getAction());
            PushCompact.log("action:" + intent.getExtras());
            PushCompact.log("command_type:" + intent.getStringExtra("command_type"));
        }
        super.onHandleIntent(context, intent);
    }
    /**
     * 注册回调，将 pushid 作为魅族通道的设备 token
     */
    @Deprecated
    @Override
    public void onRegister(Context context, String pushid) {
        // This method and onRegisterStatus both report a token, so the same push id may reach
        // onThirdDeviceToken twice and start registration each time.
        PushCompact.log("onRegister " + pushid);
        JDPushClient.instance().onThirdDeviceToken(PushChannels.MZ, pushid);
    }

    @Override
    public void onMessage(Context context, String s) {
        // The pass-through payload is only logged; it is not forwarded to
        // JDPushClient.onPushReceiveMsg.
        PushCompact.log("onMessage " + s);
    }

    @Override
    public void onMessage(Context context, Intent intent) {
        super.onMessage(context,intent);
        PushCompact.log("onMessage intent " + intent);
    }

    /**
     * 反注册回调
     *
     * @param context   上下文
     * @param s 状态
     */
    @Deprecated
    @Override
    public void onUnRegister(Context context, boolean s) {
        PushCompact.log("onUnRegister " + s);
    }

    /**
     * 通知栏消息
     * @param builder 通知构建器
     */
    @Override
    public void onUpdateNotificationBuilder(PushNotificationBuilder builder) {
        PushCompact.log("onUpdateNotificationBuilder ");
    }

    /**
     * 返回通知栏与透传消息的开关状态
     * @param pushSwitchStatus 开关状态
     */
    @Override
    public void onPushStatus(Context context, PushSwitchStatus pushSwitchStatus) {
        // Logs the notification switch, then the pass-through switch, then the whole status.
        PushCompact.log("onPushStatus " + pushSwitchStatus.isSwitchNotificationMessage() +","
                + pushSwitchStatus.isSwitchThroughMessage()+ "," + pushSwitchStatus );
    }

    /**
     * 注册状态回调：上报 pushid 并检查推送开关状态
     * @param registerStatus 注册状态
     */
    @Override
    public void onRegisterStatus(Context context, RegisterStatus registerStatus) {
        PushCompact.log("onRegisterStatus " + registerStatus);
        // Reports the push id as the Meizu token, then checks push state with the same id and the
        // channel's app id and key.
        JDPushClient.instance().onThirdDeviceToken(PushChannels.MZ, registerStatus.getPushId());
        PushManager.checkPush(context, PushChannels.MZ.getAppid(),PushChannels.MZ.getAppkey(),registerStatus.getPushId());
    }
    /**
     * 调用 PushManager.unRegister()后的回调
     * @param unRegisterStatus 反注册状态
     */
    @Override
    public void onUnRegisterStatus(Context context, UnRegisterStatus unRegisterStatus) {
        PushCompact.log("onUnRegisterStatus " + unRegisterStatus);

    }

    /**
     * 订阅标签后触发的回调
     * @param subTagsStatus 标签状态
     */
    @Override
    public void onSubTagsStatus(Context context, SubTagsStatus subTagsStatus) {
        PushCompact.log("onSubTagsStatus " + subTagsStatus);

    }

    /**
     * 订阅别名后触发的回调
     * @param subAliasStatus 别名状态
     */
    @Override
    public void onSubAliasStatus(Context context, SubAliasStatus subAliasStatus) {
        PushCompact.log("onSubAliasStatus " + subAliasStatus);
    }

    /**
     * 通知消息到达时触发
     * @param title 标题
     * @param selfDefineContentString 自身内容
     * @param content 内容
     */
    @Override
    public void onNotificationArrived(Context context, String title, String content, String selfDefineContentString) {
        // Arrived notifications are only logged, as are deleted ones below; neither reaches
        // JDPushClient.
        PushCompact.log("onNotificationArrived title " + title
        + "content " + content
        + " + selfDefineContentString" +selfDefineContentString);

    }

    /**
     * 通知消息被点击时触发
     * @param title 标题
     * @param selfDefineContentString 自身内容
     * @param content 内容
     */
    @Override
    public void onNotificationClicked(Context context, String title, String content, String selfDefineContentString) {
        PushCompact.log("onNotificationClicked title " + title
                + "content " + content
                + " + selfDefineContentString" +selfDefineContentString);
        // Unlike the Huawei click path, needLaunch is true, so the launcher activity is started
        // with the content as its "extra" before the notification listener hears of it.
        JDPushClient.instance().onThirdPlatfomNotificationClicked(context,PushChannels.MZ.getChanelType(),content,true);
    }

    /**
     * 通知消息被删除时触发
     * @param title 标题
     * @param selfDefineContentString 自身内容
     * @param content 内容
     */
    @Override
    public void onNotificationDeleted(Context context, String title, String content, String selfDefineContentString) {
        PushCompact.log("onNotificationDeleted title " + title
                + "content " + content
                + " + selfDefineContentString" +selfDefineContentString);

    }

}
