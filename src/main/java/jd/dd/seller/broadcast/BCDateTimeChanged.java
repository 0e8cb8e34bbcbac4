/*
 * Broadcast receiver bound to a NotificationService given at construction. On each broadcast it
 * asks that service's network core manager whether the session is authenticated, and returns early
 * when it is.
 */
package jd.dd.seller.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jd.dd.seller.tcp.NotificationService;

public class BCDateTimeChanged extends BroadcastReceiver {
    static final private String TAG = BCDateTimeChanged.class.getSimpleName();
    NotificationService mHelper;
    /**
     * The helper must be non-null, because onReceive dereferences it with no check.
     */
    public BCDateTimeChanged(NotificationService helper) {
        mHelper = helper;
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        if (mHelper.getNetCoreMgr().isAuth()) {
            return;
        }
    }
}
