/*
 * Routes work through EventBus. Each sendJDMessage overload and sentCustomerEvent wraps its
 * arguments in a task on a single-thread executor that posts the event, and the registered
 * singleton receives it on an asynchronous EventBus thread. MessageEvent actions choose between
 * dispatching an incoming command (1), building and sending an outgoing page (4), reacting to a
 * network change (5) and finishing a connection (2). CustomerEvent action 6 initialises the
 * service. connectSuccess queues further action-4 messages through the same path, so login follows
 * connection without a direct call.
 */
package com.weltetia.jdpush.datahandle;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.weltetia.eventbus.EventBus;
import com.weltetia.eventbus.Subscribe;
import com.weltetia.eventbus.ThreadMode;
import com.weltetia.jdpush.core.ClientState;
import com.weltetia.jdpush.connect.ConnectManager;
import com.weltetia.jdpush.db.AppInfoDbUtil;
import com.weltetia.jdpush.entity.CustomerEvent;
import com.weltetia.jdpush.entity.MessageEvent;
import com.weltetia.jdpush.entity.MessagePage;
import com.weltetia.jdpush.entity.db.AppInfo;
import com.weltetia.jdpush.util.CommonUtil2;
import com.weltetia.jdpush.util.PushPreferences;

import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class JDPushEventHandler {

	private static final String TAG = JDPushEventHandler.class.getSimpleName();

	private static JDPushEventHandler handler;

	/**
	 * One worker thread keeps posts in the order they were submitted.
	 */
	ExecutorService mPostMsgPool = Executors.newSingleThreadExecutor();
	
	/**
	 * Without a device token it requests one with command 2000. Otherwise it logs in with command
	 * 2002, passing a "1" or "0" update flag as the data.
	 */
	private void connectSuccess(Context context) {
		// 判断这个APP是否已经验证通过
		if (TextUtils.isEmpty(ClientState.getInstance().getAppInfo().getDeviceToken())) {
			Log.i(TAG, "RunningData appInfo DT = null");
			getInstance().sendJDMessage(4, (short) 2000, context);
		} else {
			AppInfo appInfo = AppInfoDbUtil.getInstance(context).findAppByAppid(ClientState.getInstance().getAppInfo().getAppId());
			Log.i(TAG, "RunningData appInfo DT = " + ClientState.getInstance().getAppInfo().getDeviceToken());
			// 判断这个App是否已经更新
			int appVersion = CommonUtil2.versionToInt((TextUtils.isEmpty(ClientState.getInstance().getAppInfo().getVersion_app()) ? "0" : ClientState.getInstance()
					.getAppInfo().getVersion_app()));
			int localAppVersion = CommonUtil2.versionToInt(CommonUtil2.getAppVersion(context));
			int versionOS = CommonUtil2
					.versionToInt((TextUtils.isEmpty(ClientState.getInstance().getAppInfo().getVersion_os()) ? "0" : ClientState.getInstance().getAppInfo().getVersion_os()));
			int localVersionOS = CommonUtil2.versionToInt(String.valueOf(Build.VERSION.SDK_INT));
			String needUpdate = "1";
			// The flag is "1" in three cases: no update time is stored, the stored time is over 30
			// days (2,592,000,000 ms) old, or the stored app or OS version differs from the
			// running one. A record updated 31 days ago gives "1".
			if (ClientState.getInstance().getAppInfo().getUpdateTime() == null
					|| new Date().getTime() - Long.valueOf(ClientState.getInstance().getAppInfo().getUpdateTime()) > 1000l * 60 * 60 * 24 * 30
					|| appVersion != localAppVersion || versionOS != localVersionOS) {
				needUpdate = "1";
			} else {
				needUpdate = "0";
			}
			// The flag is saved on the database record before the login page is queued.
			appInfo.setUpdateStatus(needUpdate);
			AppInfoDbUtil.getInstance(context).updateItem(appInfo);
			getInstance().sendJDMessage(4, (short) 2002, needUpdate, context);
		}
	}
	
	public static JDPushEventHandler getInstance() {
		if (null == handler) {
			handler = new JDPushEventHandler();
		}
		return handler;
	}

	private void initService(Context context) {
		// init runs before readUUID and connect, so the context and app record are stored before
		// the connection starts.
		SdkInitializer.init(context);
		readUUID(context);
		ConnectManager.getInstance().connect(context);
	}

	private void netWorkChanged(Context context) {
		int netWorkType = ClientState.getNetworkType2(context);
		// Network types 0 and 1 stop the heartbeat without reconnecting; any other type
		// reconnects.
		if (netWorkType == 0 || netWorkType == 1) {
			Log.d(TAG, "NetWork type is : " + netWorkType);
			HeartBeatManager.openOrCloseHeartBeat(context, false);
		} else {
			ConnectManager.getInstance().connect(context);
		}
	}

	/**
	 * UUID由两部分组成，中间用－ 来分隔，两部分都不能为空
	 * 
	 * @param context
	 */
	private void readUUID(Context context) {
		// Without READ_PHONE_STATE nothing is saved.
		boolean hasPermission = (context.getPackageManager().checkPermission(Manifest.permission.READ_PHONE_STATE,
				context.getPackageName()) == PackageManager.PERMISSION_GRANTED);
		if (hasPermission) {
			String uuid = "";
			if (!TextUtils.isEmpty(ClientState.getDeviceIdentifier(context))) {
				uuid = ClientState.getDeviceIdentifier(context);
			}
			boolean v = true;
			// The identifier is saved only if splitting on "-" gives at least two parts and the
			// first two are non-empty: "ab-cd" and "ab-cd-ef" are kept, "abcd" and "-cd" are not.
			if (!TextUtils.isEmpty(uuid)) {
				String[] uuidArray = uuid.split("-");
				if (uuidArray.length > 1) {
					if (TextUtils.isEmpty(uuidArray[0]) || TextUtils.isEmpty(uuidArray[1])) {
						v = false;
					}
				} else {
					v = false;
				}
			} else {
				v = false;
			}
			if (v) {
				PushPreferences.saveString(context, "DeiveUuid", ClientState.getDeviceIdentifier(context));
			}
		} else {
			Log.e(TAG, "缺少权限");
		}
	}

	public void sendJDMessage(int action, Context context) {
		mPostMsgPool.execute(new ActionEventTask(action, context));
	}

	public void sendJDMessage(int action, short command, Context context) {
		mPostMsgPool.execute(new CommandEventTask(action, command, context));
	}

	public void sendJDMessage(int action, short command, String msgData, Context context) {
		mPostMsgPool.execute(new CommandDataEventTask(action, command, msgData, context));
	}

	public void sendJDMessage(int action, String msgData, Context context) {
		mPostMsgPool.execute(new MessageDataEventTask(action, msgData, context));
	}

	/**
	 * 注册到EventBus中
	 */
	public void register() {
		// Checking first avoids registering twice; both methods act on the static instance that
		// getInstance creates.
		if (!EventBus.getDefault().isRegistered(handler)) {
			EventBus.getDefault().register(handler);
		}
	}

	/**
	 * 从EventBus中去掉注册
	 */
	public void unregister() {
		EventBus.getDefault().unregister(handler);
	}

	public void sentCustomerEvent(int action, Context context) {
		mPostMsgPool.execute(new CustomerEventTask(action, context));
	}

	@Subscribe(threadMode = ThreadMode.ASYNC)
	public void onEventAsync(MessageEvent messageEvent) {
		Log.i("JDPushEventHandler", " MessageEvent ");
		int action = messageEvent.getAction();
		short command = messageEvent.getCommand();
		String msgData = messageEvent.getMsgData();
		Context context = messageEvent.getConetxt();
		switch (action) {
		case 1:
			PushCommandHandler.getInstance().dispatchCommand(context, command, msgData);
			break;
		case 4:
			// buildPage returns null for commands it cannot build, and such messages are dropped
			// here.
			MessagePage page = MessagePageBuilder.getInstance().buildPage(context, command, msgData);
			if (page != null) {
				ConnectManager.getInstance().send(context, page);
			}
			break;
		case 5:
			netWorkChanged(context);
			break;
		case 2:
			connectSuccess(context);
			break;
		}
	}

	@Subscribe(threadMode = ThreadMode.ASYNC)
	public void onEventAsync(CustomerEvent messageEvent) {
		Log.i("JDPushEventHandler", " CustomerEvent ");
		int action = messageEvent.getAction();
		Context context = messageEvent.getConetxt();
		switch (action) {
		case 6:
			initService(context);
			break;
		}
	}
}
