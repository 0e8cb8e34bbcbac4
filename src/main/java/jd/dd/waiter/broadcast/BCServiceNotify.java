/*
 * Receiver that forwards each intent to its BaseHelper's onServiceNotifyBroadcast until destroy()
 * clears the helper; after that, intents are dropped because onReceive checks for null.
 */
package jd.dd.waiter.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jd.dd.waiter.ui.base.BaseHelper;

public class BCServiceNotify extends BroadcastReceiver {
    private static final String TAG = BCServiceNotify.class.getSimpleName();

    BaseHelper mHelper;

    public BCServiceNotify(BaseHelper helper) {
        mHelper = helper;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (mHelper != null) {
            mHelper.onServiceNotifyBroadcast(intent);
        }
    }

    /**
     * Drops the helper reference, and any later delivery becomes a no-op.
     */
    public void destroy() {
        mHelper = null;
    }
}
