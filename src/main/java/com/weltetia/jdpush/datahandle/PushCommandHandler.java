/*
 * Turns server replies, each identified by a short command ID, into local effects for the push
 * client. dispatchCommand first checks the ID with CommandUtil.isSecondaryCode. It then either
 * builds a pass-through message and broadcasts it to the app, or updates the app_info row through
 * AppInfoDbUtil, or hands the reply to one of four report methods. Those report methods share one
 * shape: parse STATUS and, only when it is 0, broadcast a fixed action with the request code and
 * "0". State passes between commands through the app_info row: the token reply (2001) marks its
 * update status "1", and a later successful login reply (2003) records versions and resets it to
 * "0".
 */
package com.weltetia.jdpush.datahandle;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.weltetia.jdpush.JDPushConstants.ActionRecMsgType;
import com.weltetia.jdpush.core.ClientState;
import com.weltetia.jdpush.core.CommandUtil;
import com.weltetia.jdpush.db.AppInfoDbUtil;
import com.weltetia.jdpush.db.JDPushMsgDbUtil;
import com.weltetia.jdpush.entity.db.AppInfo;
import com.weltetia.jdpush.entity.db.JDPushMsg;
import com.weltetia.jdpush.log.Log;
import com.weltetia.jdpush.util.CommonUtil2;
import com.weltetia.jdpush.util.PushBroadcastSender;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class PushCommandHandler {

	private final static String TAG = PushCommandHandler.class.getSimpleName();

	/**
	 * Created on the first getInstance call and reused afterwards; the class has no instance
	 * fields, and its work is done in static methods.
	 */
	private static PushCommandHandler instance = null;

	public static PushCommandHandler getInstance() {

		if (instance == null) {
			instance = new PushCommandHandler();
		}
		return instance;
	}

	/**
	 * 处理消息
	 * 
	 * @param commandID
	 * @param response
	 */
	public static void dispatchCommand(final Context context, final short commandID, final String response) {

		if (CommandUtil.isSecondaryCode(commandID)) {

			switch (commandID) {
			case 2018:// 处理透传消息
				Log.d(TAG, "parse jmpMsg, msg:" + response);
				JDPushMsg msg = null;
				if (!TextUtils.isEmpty(response)) {
					try {
						// Missing keys fall back to optInt's 0 or optString's empty string, so an
						// absent APPID yields "0" and an absent MSG yields "".
						JSONObject jj = new JSONObject(response);
						msg = new JDPushMsg();
						msg.setAppId(String.valueOf(jj.optInt("APPID")));
						msg.setSetId(String.valueOf(jj.optInt("SETID")));
						msg.setDevtoken(jj.optString("DEVTOKEN"));
						// Device type "2" and status "0" are fixed for every received message
						// rather than read from the JSON.
						msg.setDevType("2");
						msg.setMsgseq(jj.optString("MSGSEQ"));
						msg.setEcho(jj.optString("ECHO"));
						msg.setMsgType(String.valueOf(jj.optInt("MSGTYPE")));
						msg.setSerial_no(String.valueOf(jj.optInt("SERIAL_NO")));
						msg.setStatus("0");
						msg.setMsg(jj.optString("MSG"));
						msg.setCreateTime(String.valueOf(new Date().getTime()));
						msg.setUpdateTime(String.valueOf(new Date().getTime()));

						// Send broadcast
						if (TextUtils.equals(msg.getAppId(), ClientState.getInstance().getAppInfo().getAppId())) {

							// Only messages whose APPID string equals the app id held in
							// ClientState reach this point; when checkRepeated reports the message
							// as already known, no broadcast is sent.
							if (!JDPushMsgDbUtil.getInstance(context).checkRepeated(msg)) {
								Log.i(TAG, "Dispatch Msg");
								JSONObject ob = null;
								try {
									// The app receives only msgSeq and msgBody, e.g.
									// {"msgSeq":"17","msgBody":"hi"}, not the full stored message.
									ob = new JSONObject();
									ob.put("msgSeq", msg.getMsgseq());
									ob.put("msgBody", msg.getMsg());
								} catch (JSONException e) {
									e.printStackTrace();
								}
								PushBroadcastSender.sendAppMessage(context, ActionRecMsgType.ACTION_TYPE_RECEIVE_MSG, ob.toString());
							}
						}
					} catch (JSONException e) {
						Log.e(TAG, "Json解析错误，发送回执 " + e.getMessage());
					} finally {
						// Runs whether parsing succeeded or threw, and whether or not a broadcast
						// went out, replying under command 2019 with the serialized message; an
						// empty response skips the whole block, so no reply is sent.
						JDPushEventHandler.getInstance().sendJDMessage(4, (short) 2019, JDPushMsg.toJson(msg), context);
					}
				}
				break;
			case 2013:
				// requestCode is declared in this case but is scoped to the whole switch block, so
				// each later case must assign it before use; every case passes 0.
				int requestCode = 0;
				reportBindClientIdResult(context, requestCode, response);
				break;
			case 2015:
				requestCode = 0;
				reportUnbindClientIdResult(context, requestCode, response);
				break;
			case 2021:
				requestCode = 0;
				reportOpenMessageResult(context, requestCode, response);
				break;
			case 2017:
				requestCode = 0;
				reportOpenMessageAck(context, requestCode, response);
				break;
			case 2003:
				if (!TextUtils.isEmpty(response)) {
					try {
						JSONObject json = new JSONObject(response);
						// optInt returns 0 when STATUS is missing or not numeric, so such a reply
						// is handled as a successful login.
						int status = json.optInt("STATUS");
						if (status == 0) {
							// Heartbeats are switched on only after a status 0 login reply; a
							// failed login leaves them unchanged.
							HeartBeatManager.openOrCloseHeartBeat(context, true);
							Log.d(TAG, "App Login sucessed !");
							AppInfo appInfo = AppInfoDbUtil.getInstance(context).findAppByAppid(ClientState.getInstance().getAppInfo().getAppId());
							/** 如果上报状态为待上报，在登录成功后上报 **/
							if (TextUtils.equals("1", appInfo.getUpdateStatus())) {
								Log.d(TAG, "Update DT sucessed !");
								// The "1" flag is set by the token reply in case 2001; here the
								// current app version name and SDK level are stored and the flag
								// is reset to "0".
								appInfo.setVersion_app(CommonUtil2.getVersionName(context));
								appInfo.setVersion_os(String.valueOf(Build.VERSION.SDK_INT));
								appInfo.setUpdateTime(String.valueOf(new Date().getTime()));
								appInfo.setUpdateStatus("0");
								AppInfoDbUtil.getInstance(context).updateItem(appInfo);
							}
						} else {
							Log.e(TAG, "客户端登录失败！ status = " + status);
						}

					} catch (JSONException e) {
						Log.e(TAG, "客户端登录失败！ Exception = " + e);
						e.printStackTrace();
					}

				}
				break;
			case 2001:
				// findAppByAppid also replaces ClientState's app info with the row it finds; when
				// no row exists, the reply is ignored.
				AppInfo appInfo = AppInfoDbUtil.getInstance(context).findAppByAppid(ClientState.getInstance().getAppInfo().getAppId());
				if (appInfo != null) {
					try {
						JSONObject json = new JSONObject(response);
						// getInt throws JSONException when STATUS is absent, so such a reply
						// changes nothing here.
						if (json.getInt("STATUS") == 0) {
							String deviceToken = json.optString("DEVTOKEN");
							Log.i(TAG, "Server made deviceToken is :" + deviceToken);
							appInfo.setDeviceToken(deviceToken);
							// Setting "1" leaves the version update pending until the next
							// successful login reply in case 2003.
							appInfo.setUpdateStatus("1");
							AppInfoDbUtil.getInstance(context).updateItem(appInfo);
							// The reply under command 2002 with body "1" is sent before the app is
							// told the new token.
							JDPushEventHandler.getInstance().sendJDMessage(4, (short) 2002, "1", context);
							// 向应用传送消息
							PushBroadcastSender.sendAppMessage(context, ActionRecMsgType.ACTION_TYPE_MAKE_DT, deviceToken);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			default:
				break;

			}
		} else {
			Log.e(TAG, " No such command : " + commandID);
		}

	}

	/**
	 * 解析绑定clientId的结果
	 * 
	 * @param context
	 * @param requestCode
	 * @param response
	 */
	public static void reportBindClientIdResult(Context context, int requestCode, String response) {

		try {
			JSONObject json = new JSONObject(response);
			// optInt yields 0 for a missing STATUS, so such a reply takes the success path.
			int status = json.optInt("STATUS");
			if (status == 0) {
				Log.d(TAG, "bind clientid sucessed...");
				// The broadcast carries the request code passed in (0 from dispatchCommand) and
				// the status as text, which can only be "0" on this branch.
				PushBroadcastSender.sendAppMessageWithModel(context, ActionRecMsgType.ACTION_TYPE_BIND_CLIENT, requestCode, String.valueOf(status));
			} else {
				Log.e(TAG, "parserRspbindClientIDJson fail ---> status :" + status);
			}
		} catch (JSONException e) {
			Log.e(TAG, "parserRspbindClientIDJson fail ---> parser json fail!");
		}
	}

	/**
	 * Same flow as reportBindClientIdResult, broadcasting the unbind action on status 0; any other
	 * status, or an unparsable reply, is only logged.
	 */
	public static void reportUnbindClientIdResult(Context context, int requestCode, String response) {

		try {
			JSONObject json = new JSONObject(response);
			int status = json.optInt("STATUS");
			if (status == 0) {
				Log.d(TAG, "unBind clientid sucessed...");
				PushBroadcastSender.sendAppMessageWithModel(context, ActionRecMsgType.ACTION_TYPE_UNBIND_CLIENT, requestCode, String.valueOf(status));
			} else {
				Log.e(TAG, "parserRspUnBindClientIDJson fail ---> status :" + status);
			}
		} catch (JSONException e) {
			Log.e(TAG, "parserRspUnBindClientIDJson fail ---> parser json fail!");
		}
	}

	/**
	 * Same flow, broadcasting the open-message action; dispatchCommand routes command 2017 here.
	 */
	public static void reportOpenMessageAck(Context context, int requestCode, String response) {

		try {
			JSONObject json = new JSONObject(response);
			int status = json.optInt("STATUS");
			if (status == 0) {
				Log.i(TAG, "OpenMessage sucessed...");
				PushBroadcastSender.sendAppMessageWithModel(context, ActionRecMsgType.ACTION_TYPE_OPEN_MSG, requestCode, String.valueOf(status));
			} else {
				Log.e(TAG, "OpenMessage fail ---> status :" + status);
			}
		} catch (JSONException e) {
			Log.e(TAG, "OpenMessage fail ---> parser json fail!");
		}
	}

	/**
	 * Same flow, broadcasting ACTION_TYPE_REGIST_DT on status 0; dispatchCommand routes command
	 * 2021 here.
	 */
	public static void reportOpenMessageResult(Context context, int requestCode, String response) {

		try {
			JSONObject json = new JSONObject(response);
			int status = json.optInt("STATUS");
			if (status == 0) {
				Log.i(TAG, "OpenMessage sucessed...");
				PushBroadcastSender.sendAppMessageWithModel(context, ActionRecMsgType.ACTION_TYPE_REGIST_DT, requestCode, String.valueOf(status));
			} else {
				Log.e(TAG, "OpenMessage fail ---> status :" + status);
			}
		} catch (JSONException e) {
			Log.e(TAG, "OpenMessage fail ---> parser json fail!");
		}
	}

}
