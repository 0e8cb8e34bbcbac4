/*
 * A single shared receiver handles two broadcasts: the heartbeat action and connectivity changes.
 * A heartbeat counts only when its type extra is 0 and its package extra names this app, so
 * broadcasts for another package on the same action trigger nothing here. Each accepted broadcast
 * becomes a sendJDMessage call on the shared JDPushEventHandler.
 */
package com.weltetia.jdpush.connect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.weltetia.jdpush.datahandle.JDPushEventHandler;
import com.weltetia.jdpush.log.Log;
import com.weltetia.jdpush.util.CommonUtil2;

/**
 * Registered by JDPushService: the heartbeat alarm (com.weltetia.jdpush.MSG_CENTER, type 0) sends a
 * heartbeat page; a connectivity change is passed on as action 5.
 */
public class MsgCenterReceiver extends BroadcastReceiver {
	private static final String TAG = MsgCenterReceiver.class.getSimpleName();
	public static final String ACTION_MSG_CENTER = "com.weltetia.jdpush.MSG_CENTER";

	private static MsgCenterReceiver receiver;
	/**
	 * Lets a second register be skipped. It also lets an unregister without a prior register
	 * return quietly instead of throwing IllegalArgumentException from Context.unregisterReceiver.
	 */
	private boolean registered;

	public static synchronized MsgCenterReceiver getReceiver() {
		if (receiver == null) {
			receiver = new MsgCenterReceiver();
		}
		return receiver;
	}

	public void registBroadcastReceiver(Context context) {
		if (registered) {
			return;
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_MSG_CENTER);
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		context.registerReceiver(this, filter);
		registered = true;
	}

	public void unregisterReceiver(Context context) {
		if (!registered) {
			return;
		}
		// The flag is cleared before the call, so if unregisterReceiver throws, this instance
		// still counts as unregistered.
		registered = false;
		context.unregisterReceiver(this);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (ACTION_MSG_CENTER.equals(action)) {
			String packageName = intent.getStringExtra("bc_center_action_packagename");
			// getIntExtra falls back to -1 when the type extra is missing, so such a broadcast is
			// ignored.
			if (intent.getIntExtra("bc_center_action_type", -1) == 0
					&& TextUtils.equals(packageName, CommonUtil2.getPackageName(context))) {
				Log.d(TAG, "heart beat");
				JDPushEventHandler.getInstance().sendJDMessage(4, (short) 0, context);
			}
		} else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
			JDPushEventHandler.getInstance().sendJDMessage(5, context);
		}
	}
}
