/*
 * Static entry points that an app calls to start or stop the push service and to report events to
 * the server. Most reporting methods put their fields into a JSONObject and wrap its text in a
 * page from MessagePageBuilder under a fixed short command code. They then hand that page, with
 * the device model, to ConnectionManager to send. Bind and unbind go through
 * CommonUtil2.sendBindMessage instead.
 */
package com.weltetia.jdpush;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.weltetia.jdpush.connect.ConnectionManager;
import com.weltetia.jdpush.datahandle.MessagePageBuilder;
import com.weltetia.jdpush.entity.MessagePage;
import com.weltetia.jdpush.log.Log;
import com.weltetia.jdpush.util.CommonUtil2;
import com.weltetia.jdpush.util.MakeDeviceTokenListener;
import com.weltetia.jdpush.util.ServiceStarter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送服务主接口
 */
public class JDPushInterface {

	private static final String TAG = JDPushInterface.class.getSimpleName();
	
	/**
	 * Sends command 3000 with the app id, client sequence, message type, token, serial number and
	 * echo. The token goes under the key SETID here, not DEVTOKEN as in the other reports. A
	 * JSONException is only logged, and nothing is sent.
	 */
	public static void messageArrived(Context context,int deviceModle, String msgType,String appId,String deviceToken,String serial_no,String echo,String clientSeq){
		try {
			JSONObject bodyObj = new JSONObject();
			bodyObj.put("APPID",appId);
			bodyObj.put("MSGSEQ",clientSeq);
			bodyObj.put("MSGTYPE",msgType);
			bodyObj.put("SETID",deviceToken);
			bodyObj.put("SERIAL_NO",serial_no);
			bodyObj.put("ECHO",echo);
            MessagePage page = MessagePageBuilder.getInstance().buildPage(context, (short) 3000, bodyObj.toString());
            ConnectionManager.getInstance().sendMessage(context, page,deviceModle);
		} catch (JSONException e) {
			Log.e("CommonUtil", "messageArrived失败");
		}
	}
	
	public static void startPush(Context context){
		// The service thread is started only when app id, host and port are all non-null;
		// otherwise the call does nothing.
		if(CommonUtil2.getAppId(context) != null && 
       		 CommonUtil2.getHost(context) != null &&
       		 CommonUtil2.getPort(context) != null){
			new Thread(new ServiceStarter(context)).start();
		}
	}
	
	/**
	 * 停止消息推送
	 */
	public static void stopPush(Context context){
		// If the service is running, stopping it runs JDPushService.onDestroy, which unregisters
		// its handlers and kills the current process.
		Intent intent = new Intent(context, JDPushService.class);
		context.stopService(intent);
	}
	
	/**
	 * Bind and unbind differ only in the command code passed to the shared helper: 2012 here, 2014
	 * below.
	 */
	public static void bindClientId(Context context,int deviceModle, String setId , String deviceToken){
		 CommonUtil2.sendBindMessage(context,deviceModle, setId, deviceToken, (short) 2012);
	}
	
	public static void unBindClientId(Context context,int deviceModle, String setId , String deviceToken){
		CommonUtil2.sendBindMessage(context,deviceModle, setId, deviceToken, (short) 2014);
	}
	
	public static void recordOpenPushInfo(Context context,int deviceModle,String clientSeq,String msgType,String deviceToken,String echoData){
		// An empty or null sequence skips sending and only logs an error.
		if(!TextUtils.isEmpty(clientSeq)){
			try {
				JSONObject bodyObj = new JSONObject();
				bodyObj.put("MSGSEQ", clientSeq);
				bodyObj.put("DEVTOKEN", deviceToken);
				bodyObj.put("MSGTYPE", msgType);
				bodyObj.put("ECHO", echoData);
				bodyObj.put("DEVMODLE",deviceModle);
				MessagePage page = MessagePageBuilder.getInstance().buildPage(context, (short) 2016,bodyObj.toString());
				ConnectionManager.getInstance().sendMessage(context,page,deviceModle);
			} catch (JSONException e) {
				Log.e("CommonUtil", "recordOpenPush失败");
			}
		}else {
			Log.e("CommonUtil","clientId为空 打开回执失败");
		}
	}
	
	public static void registDevToken(Context context,int deviceModle,String deviceToken){
		// Command 2020 carries the token and model; an empty or null token sends nothing.
		if(!TextUtils.isEmpty(deviceToken)){
			try {
				JSONObject bodyObj = new JSONObject();
				bodyObj.put("DEVTOKEN", deviceToken);
				bodyObj.put("DEVMODLE",deviceModle);
				MessagePage page = MessagePageBuilder.getInstance().buildPage(context, (short) 2020,bodyObj.toString());
				ConnectionManager.getInstance().sendMessage(context,page,deviceModle);
			} catch (JSONException e) {
				Log.e("CommonUtil", "绑定DT失败");
			}
		}else{
			Log.e("CommonUtil","clientId为空 打开回执失败");
		}
	}
	
	
	public static void getDeviceToken(Context context, MakeDeviceTokenListener onMakeDeviceTokenListener){
		CommonUtil2.fetchDeviceToken(context,onMakeDeviceTokenListener);
	} 
	
}
