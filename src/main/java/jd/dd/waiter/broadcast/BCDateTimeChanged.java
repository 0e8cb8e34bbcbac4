/*
 * Broadcast receiver built with a NotificationService, which it keeps in the package-visible
 * mHelper field for later access.
 */
package jd.dd.waiter.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jd.cdyjy.jimcore.tcp.NotificationService;

public class BCDateTimeChanged extends BroadcastReceiver {
    private static final String TAG = BCDateTimeChanged.class.getSimpleName();

    NotificationService mHelper;
    /**
     * There is no null check here; a null service is stored as given.
     */
    public BCDateTimeChanged(NotificationService helper) {
        mHelper = helper;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
