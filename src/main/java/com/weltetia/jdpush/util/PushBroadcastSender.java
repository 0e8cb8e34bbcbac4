/*
 * Builds one intent for the result action carrying type and message extras, and optionally the
 * model, then broadcasts it. setPackage limits delivery to receivers in this app's own package.
 */
package com.weltetia.jdpush.util;

import android.content.Context;
import android.content.Intent;

import com.weltetia.jdpush.JDPushConstants;
import com.weltetia.jdpush.JDPushConstants.BCExtraKey;

/**
 * Sends the push SDK's results to the app's PushMessageReceiver.
 */
public class PushBroadcastSender {

	public static void sendAppMessage(Context context, int type, String msg) {
		context.sendBroadcast(build(context, type, msg));
	}

	public static void sendAppMessageWithModel(Context context, int type, int modle, String msg) {
		Intent intent = build(context, type, msg);
		intent.putExtra(BCExtraKey.BC_APP_ACTION_MODLE, modle);
		context.sendBroadcast(intent);
	}

	private static Intent build(Context context, int type, String msg) {
		Intent intent = new Intent(JDPushConstants.ACTION_RECEIVER_MSG);
		intent.setPackage(context.getPackageName());
		intent.putExtra(BCExtraKey.BC_APP_ACTION_TYPE, type);
		intent.putExtra(BCExtraKey.BC_APP_ACTION_MSG, msg);
		return intent;
	}
}
