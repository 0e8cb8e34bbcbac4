/*
 * A lazily created single instance that rebuilds the heartbeat PendingIntent, so that an existing
 * alarm can be found and cancelled.
 */
package jd.cdyjy.jimcore.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import jd.cdyjy.jimcore.App;

/**
 * The heartbeat alarm of the chat service.
 */
public class MyAlarmManager {
    private static MyAlarmManager sInstance;

    public static synchronized MyAlarmManager getInstance() {
        if (sInstance == null) {
            sInstance = new MyAlarmManager();
        }
        return sInstance;
    }

    /**
     * Component, action and request code 0 must match the intent of the alarm that was set, or the
     * lookup finds nothing. FLAG_IMMUTABLE is added because recent Android releases require a
     * mutability flag.
     */
    private PendingIntent heartbeatIntent(Context context, int flags) {
        Intent intent = new Intent(context, HeartBroadcastReceiver.class);
        intent.setAction(HeartBroadcastReceiver.ACTION_INTERVAL);
        return PendingIntent.getBroadcast(context, 0, intent, flags | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Cancels the heartbeat alarm, if one is set.
     */
    public void releaseResource() {
        Context context = App.getAppContext();
        // Before App.onCreate has run there is no context, so nothing is cancelled.
        if (context == null) {
            return;
        }
        try {
            // FLAG_NO_CREATE returns null instead of creating an intent, so when no alarm was set
            // nothing is cancelled.
            PendingIntent pi = heartbeatIntent(context, PendingIntent.FLAG_NO_CREATE);
            if (pi != null) {
                AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                am.cancel(pi);
                // Cancelling the PendingIntent too makes a later FLAG_NO_CREATE lookup return
                // null.
                pi.cancel();
            }
        } catch (Exception e) {
        }
    }
}
