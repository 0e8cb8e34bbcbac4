/*
 * On the interval action, starts NotificationService with the heart-check command in its extras.
 * Null intents and other actions are ignored.
 */
package jd.cdyjy.jimcore.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jd.cdyjy.jimcore.core.tcp.TcpConstant;
import jd.cdyjy.jimcore.core.utils.LogUtils;
import jd.cdyjy.jimcore.tcp.NotificationService;

/**
 * The periodic wake-up: asks the chat service to check its connection with a heartbeat.
 */
public class HeartBroadcastReceiver extends BroadcastReceiver {
    public static final String ACTION_INTERVAL = "jd.dd.waiter.broadcast.HeartBroadcastReceiver.interval";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && ACTION_INTERVAL.equals(intent.getAction())) {
            LogUtils.d("HeartBroadcastReceiver", "heart check");
            Intent service = new Intent(context, NotificationService.class);
            service.putExtra(TcpConstant.SERVICE_COMMAND_KEY, TcpConstant.SERVICE_COMMAND_HEART_CHECK);
            // startService can throw, for example an IllegalStateException when a background app
            // may not start services on recent Android releases. The failure is logged and this
            // beat is skipped.
            try {
                context.startService(service);
            } catch (Exception e) {
                LogUtils.e("HeartBroadcastReceiver", "startService " + e.toString());
            }
        }
    }
}
