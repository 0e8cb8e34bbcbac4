/*
 * Broadcast receiver that forwards every intent it receives to the BaseHelper given at
 * construction, via onServiceNotifyBroadcast, leaving all filtering and parsing to that helper.
 */
package jd.dd.seller.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jd.dd.seller.ui.base.BaseHelper;

public class BCServiceNotify extends BroadcastReceiver {
	static final private String TAG = BCServiceNotify.class.getSimpleName();
	BaseHelper mHelper;

    public BCServiceNotify(BaseHelper helper) {
        super();

        mHelper = helper;
    }

    @Override
	public void onReceive(Context context, Intent intent) {
    	mHelper.onServiceNotifyBroadcast(intent);
    }
}
