/*
 * Prepares the app's stored record at start-up. It sets the shared context and loads or creates
 * the record for the configured app id. It then refreshes the record's id, host, port, creation
 * time and package name and saves it. If the record already holds a device token, that token is
 * broadcast back to the app.
 */
package com.weltetia.jdpush.datahandle;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.weltetia.jdpush.JDPushConstants.ActionRecMsgType;
import com.weltetia.jdpush.core.ClientState;
import com.weltetia.jdpush.db.AppInfoDbUtil;
import com.weltetia.jdpush.entity.db.AppInfo;
import com.weltetia.jdpush.log.Log;
import com.weltetia.jdpush.util.CommonUtil2;
import com.weltetia.jdpush.util.PushBroadcastSender;

import java.util.Date;

public class SdkInitializer {
    private static final String logTag = SdkInitializer.class.getSimpleName();
	public static void init(Context context){
		Log.i(logTag, "init SDK");
		ClientState.getInstance().setContext(context);
		AppInfo appInfo = AppInfoDbUtil.getInstance(context).findAppByAppid(CommonUtil2.getAppId(context));
		if (appInfo == null) {
			appInfo = new AppInfo();
		}
		// The setters run in order, so if one lookup throws, the values set before it are kept, a
		// toast is shown, and the record is still saved.
		try {
			appInfo.setAppId(CommonUtil2.getAppId(context));
			appInfo.setHost(CommonUtil2.getHost(context));
			appInfo.setPort(CommonUtil2.getPort(context));
			appInfo.setCreateTime(String.valueOf(new Date().getTime()));
		} catch (Exception e) {
			Toast.makeText(context, "没有配置京东云推送的AppID", Toast.LENGTH_SHORT).show();
		}
		String packageName = CommonUtil2.getPackageName(context);
		appInfo.setPackageName(packageName);
		AppInfoDbUtil.getInstance(context).updateItem(appInfo);
		AppInfo needSendDTApp = appInfo;
		if (!TextUtils.isEmpty(needSendDTApp.getDeviceToken())) {
			PushBroadcastSender.sendAppMessage(context, ActionRecMsgType.ACTION_TYPE_MAKE_DT, needSendDTApp.getDeviceToken());
			Log.d(logTag, "startSendDT,TO App" + needSendDTApp.getDeviceToken());
		}
	}
}
