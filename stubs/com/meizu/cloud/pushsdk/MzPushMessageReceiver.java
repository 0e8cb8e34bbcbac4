// Stand-in for the phone maker's push service (Meizu): turns the Flyme push broadcasts into the receiver callbacks
// (a MESSAGE with command_type "notification_clicked" is a tap on its notification).
package com.meizu.cloud.pushsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meizu.cloud.pushsdk.notification.PushNotificationBuilder;
import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus;
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus;

public abstract class MzPushMessageReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        onHandleIntent(context, intent);
    }

    public void onHandleIntent(Context context, Intent intent) {
        // No branch here leads to onNotificationArrived, onNotificationDeleted, onPushStatus,
        // onSubTagsStatus, onSubAliasStatus or onUpdateNotificationBuilder, so in this stub they
        // never fire; the Meizu SDK calls each of them for its matching push event.
        String action = intent.getAction();
        if ("com.meizu.flyme.push.intent.MESSAGE".equals(action)
                && "notification_clicked".equals(intent.getStringExtra("command_type"))) {
            onNotificationClicked(context, intent.getStringExtra("title"), intent.getStringExtra("content"),
                    intent.getStringExtra("self_define_content"));
        } else if ("com.meizu.flyme.push.intent.MESSAGE".equals(action)
                || "com.meizu.c2dm.intent.RECEIVE".equals(action)) {
            onMessage(context, intent);
        } else if ("com.meizu.flyme.push.intent.REGISTER.FEEDBACK".equals(action)
                || "com.meizu.c2dm.intent.REGISTRATION".equals(action)) {
            String pushId = intent.getStringExtra("registration_id");
            onRegister(context, pushId);
            onRegisterStatus(context, new RegisterStatus(pushId));
        } else if ("com.meizu.flyme.push.intent.UNREGISTER.FEEDBACK".equals(action)) {
            boolean ok = intent.getBooleanExtra("extra_app_is_unregister_success", false);
            onUnRegister(context, ok);
            onUnRegisterStatus(context, new UnRegisterStatus(ok ? "200" : "-1"));
        }
    }

    public void onMessage(Context context, Intent intent) {
        onMessage(context, intent.getStringExtra("message"));
    }

    public abstract void onRegister(Context context, String pushid);

    public abstract void onMessage(Context context, String message);

    public abstract void onUnRegister(Context context, boolean success);

    public abstract void onUpdateNotificationBuilder(PushNotificationBuilder builder);

    public abstract void onPushStatus(Context context, PushSwitchStatus pushSwitchStatus);

    public abstract void onRegisterStatus(Context context, RegisterStatus registerStatus);

    public abstract void onUnRegisterStatus(Context context, UnRegisterStatus unRegisterStatus);

    public abstract void onSubTagsStatus(Context context, SubTagsStatus subTagsStatus);

    public abstract void onSubAliasStatus(Context context, SubAliasStatus subAliasStatus);

    public abstract void onNotificationArrived(Context context, String title, String content, String selfDefineContentString);

    public abstract void onNotificationClicked(Context context, String title, String content, String selfDefineContentString);

    public abstract void onNotificationDeleted(Context context, String title, String content, String selfDefineContentString);
}
