/*
 * Base broadcast receiver that the host app extends: it reads the integer action type from each
 * broadcast and calls the matching abstract callback. Status callbacks for bind, unbind, open and
 * token registration get the raw message, an error text that CommonUtil2.getErrorMessage derives
 * from it, and the device model. Arrived messages and generated tokens get only the message
 * string.
 */
package com.weltetia.jdpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.weltetia.jdpush.JDPushConstants.ActionRecMsgType;
import com.weltetia.jdpush.JDPushConstants.BCExtraKey;
import com.weltetia.jdpush.util.CommonUtil2;

/**
 * 接收推送广播,按动作类型分发给各个抽象回调.
 */
public abstract class PushMessageReceiver extends BroadcastReceiver {
	public abstract void onMessageArrived(Context context, String message);

	/**
	 * modle is the device model extra, or -1 when the broadcast carried none; the same holds for
	 * the other status callbacks.
	 */
	public abstract void bingStatus(Context context, String message, String errorMessage,int modle);

	public abstract void unBingStatus(Context context, String message, String errorMessage,int modle);

	public abstract void openMsgStatus(Context context, String message, String errorMessage,int modle);

	public abstract void registStatus(Context context, String message, String errorMessage,int modle);

	public abstract void getDeviceToken(Context context,String deviceToken);
	
	@Override
	public void onReceive(Context context, Intent intent) {

		// A missing type reads as -1, which matches no case, so such broadcasts are dropped
		// without any callback.
		int intType = intent.getIntExtra(BCExtraKey.BC_APP_ACTION_TYPE, -1);
		switch (intType) {
			case ActionRecMsgType.ACTION_TYPE_BIND_CLIENT:
				String blgmessage = intent.getStringExtra(BCExtraKey.BC_APP_ACTION_MSG);
				int bingModle = intent.getIntExtra(BCExtraKey.BC_APP_ACTION_MODLE,-1);
				bingStatus(context, blgmessage, CommonUtil2.getErrorMessage(blgmessage),bingModle);
				break;
	
			case ActionRecMsgType.ACTION_TYPE_UNBIND_CLIENT:
				String ubkmessage = intent.getStringExtra(BCExtraKey.BC_APP_ACTION_MSG);
				int unBingModle = intent.getIntExtra(BCExtraKey.BC_APP_ACTION_MODLE,-1);
				unBingStatus(context, ubkmessage, CommonUtil2.getErrorMessage(ubkmessage),unBingModle);
				break;
	
			case ActionRecMsgType.ACTION_TYPE_RECEIVE_MSG:
				String onGsMessage = intent.getStringExtra(BCExtraKey.BC_APP_ACTION_MSG);
				onMessageArrived(context,onGsMessage);
				break;
	
			case ActionRecMsgType.ACTION_TYPE_OPEN_MSG:
				String opgmessage = intent.getStringExtra(BCExtraKey.BC_APP_ACTION_MSG);
				int openModle = intent.getIntExtra(BCExtraKey.BC_APP_ACTION_MODLE,-1);
				openMsgStatus(context, opgmessage, CommonUtil2.getErrorMessage(opgmessage),openModle);
				break;

			case ActionRecMsgType.ACTION_TYPE_REGIST_DT:
				String registmessage = intent.getStringExtra(BCExtraKey.BC_APP_ACTION_MSG);
				int registModle = intent.getIntExtra(BCExtraKey.BC_APP_ACTION_MODLE,-1);
				registStatus(context, registmessage, CommonUtil2.getErrorMessage(registmessage),registModle);
				break;

			// The message extra itself is passed as the token argument of getDeviceToken.
			case ActionRecMsgType.ACTION_TYPE_MAKE_DT:
				String deviceToken = intent.getStringExtra(BCExtraKey.BC_APP_ACTION_MSG);
				getDeviceToken(context,deviceToken);
				break;
        }
	}
}
