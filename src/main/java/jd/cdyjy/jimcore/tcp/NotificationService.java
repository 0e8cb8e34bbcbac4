/*
 * Android service that connects the core TCP model to the process-wide account and notification
 * state kept in static MyInfo and GlobalUtils fields. onCreate restores the saved account, starts
 * auto-login and tracing, and purges old chat messages on a background thread. The base class then
 * calls the hooks: onStartBefore installs the user, doActionAuthenticatedInitialize syncs time,
 * contacts, settings and auto-reply rules after authentication, doActionConnectOrAuthError shows a
 * tip and clears account data, and forceLogout clears credentials, stops and broadcasts. The
 * first-login flags armed here are read by NotifyUtils.isRule.
 */
package jd.cdyjy.jimcore.tcp;

import android.content.Context;
import android.os.IBinder;
import android.os.Message;

import jd.cdyjy.jimcore.core.ipc_global.CoreState;
import jd.cdyjy.jimcore.core.ipc_global.MyInfo;
import jd.cdyjy.jimcore.core.ipc_global.ServerTime;
import jd.cdyjy.jimcore.core.tcp.MyAccountInfo;
import jd.cdyjy.jimcore.core.tcp.TcpConstant;
import jd.cdyjy.jimcore.core.tcp.UserInfo;
import jd.cdyjy.jimcore.core.tcp.core.AbstractCoreModel;
import jd.cdyjy.jimcore.core.tcp.core.AbstractNotificationService;
import jd.cdyjy.jimcore.core.tcp.core.ExBroadcast;
import jd.cdyjy.jimcore.core.utils.DateTimeUtils;
import jd.cdyjy.jimcore.core.utils.JsonUtils;
import jd.cdyjy.jimcore.core.utils.LogUtils;
import jd.cdyjy.jimcore.db.DbHelper;
import jd.cdyjy.jimcore.tcp.autoreply.AutoReplyEntities;
import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;
import jd.cdyjy.jimcore.tcp.protocol.down.auth_result;
import jd.cdyjy.jimcore.tcp.protocol.down.down_server_msg;
import jd.cdyjy.jimcore.tcp.protocol.down.failure;
import jd.cdyjy.jimcore.tcp.syssetting.SysSettingFactory;
import jd.cdyjy.jimcore.tools.BinderProxyService;
import jd.cdyjy.jimcore.tools.CoreCommonUtils;
import jd.cdyjy.jimcore.tools.CorePrefUtils;
import jd.cdyjy.jimcore.tools.ErpInfoGet;
import jd.cdyjy.jimcore.tools.GlobalUtils;

/**
 * 通知分发服务
 */
public class NotificationService extends AbstractNotificationService {

	public static final String TAG = NotificationService.class.getSimpleName();

	public BinderProxyService mBinderProxyService;

	@Override
	public void onCreate() {
		LogUtils.i(TAG, "NotificationService->onCreate()");
		super.onCreate();
		// onDestroy and asBinder both use this proxy, so it must be created here before either can
		// run.
		mBinderProxyService = new BinderProxyService(NotificationService.this);

		// 恢复上次的数据
		if (MyAccountInfo.hasMyInfo()) {
			// Restored before autoLogin() so the saved account is already in MyInfo.mMy when login
			// starts.
			MyInfo.mMy = MyAccountInfo.get();
		}
		autoLogin();

		// 启动数据追踪
		submitTracerRun();

		// 定时删除30天以前的消息
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The interval passed is 24*60*60*1000 = 86,400,000 ms, one day; the work runs on
				// its own thread so the database delete stays off the service's main thread.
				if (CorePrefUtils.checkExpiredAndRememberTime("do_db_expire", 24 * 60 * 60 * 1000)) {
					LogUtils.i(TAG, "NotificationService->clear the database");
					DbHelper.clearDbForChatMesageTable(DateTimeUtils.format30DayBeforeDate());
				}
			}
		}).start();
	}

	@Override
	public void onDestroy() {
		LogUtils.i(TAG, "NotificationService->onDestroy()");
		super.onDestroy();
		mBinderProxyService.destory();
	}

	@Override
	protected AbstractCoreModel createModel() {
		return new CoreModelSeller(NotificationService.this);
	}

	/**
	 * 终止服务(被强踢)
	 */
	@Override
	protected void forceLogout(Object handleObj) {
		LogUtils.i(TAG, "NotificationService->forceLogout");
		// Cleared so the next authentication is treated as a first login when
		// doActionAuthenticatedInitialize checks isInitialized().
		mInitialized = false;
		MyAccountInfo.clearAidAndPwd();
		stopAndQuitSelf();

		// handleObj must be a down_server_msg.Body or a failure.Body; any other non-null type
		// fails the cast in the else branch.
		if (handleObj instanceof down_server_msg.Body) {
			ExBroadcast.notifyBROADCAST_SERVICE_COMMAND(TcpConstant.NOTIFY_FAILURE_88,
					(down_server_msg.Body) handleObj, null);
		} else {
			ExBroadcast.notifyBROADCAST_SERVICE_COMMAND(TcpConstant.NOTIFY_FAILURE_88,
					(failure.Body) handleObj, null);
		}
	}

	/**
	 * 把缓存在核心库中的用户信息发送给App+UI层..
	 */
	@Override
	protected void stopAndQuitSelf() {
		super.stopAndQuitSelf();
		BinderProxyService.proxyReLoadUserInfo();
	}

	@Override
	protected void onStartBefore(UserInfo mUserInfo) {
		MyInfo.mMy = mUserInfo;
		MyInfo.loadMySetting();
		// MyInfo.mMy is read right after assignment, so mUserInfo must not be null here.
		MyInfo.mRuleATME = String.format(CoreCommonUtils.REGEX_CHAT_MSG_LABLE, MyInfo.mMy.pin);
	}

	/**
	 * 用户认证授权初始化,即开始时及重连后首次联机时会执行
	 */
	@Override
	protected void doActionAuthenticatedInitialize(Object authResult) {
		// authResult must be an auth_result; its body supplies the server time used to sync the
		// clock.
		auth_result result = (auth_result) authResult;
		auth_result.Body body = result.body;

		// 初始化NOP请求相关数据
		mCoreMode.resetStartTimeStamp();

		// 同步时间
		ServerTime.syncServerTime(body.datetime);

		CoreState.setAction(11);
		GlobalUtils.taskGetRecentContact();
		CoreState.Authenticated();

		// 发送用户登录认证成功消息
		ExBroadcast.notifyBROADCAST_SERVICE_COMMAND(TcpConstant.NOTIFY_GET_RECENT_CONTACT, null, null);

		// 获取当前最新会话
		GlobalUtils.taskGetRecentMsg();

		// 获取erp用户信息
		if (-1 == GlobalUtils.cacheMgr().cacheExistErpInfo(MyInfo.mMy.pin)) {
			// A return of -1 means no cached ERP info for the own pin, so it is fetched from the
			// server.
			ErpInfoGet.iep_erp_get(MyInfo.mMy.pin, true, null, false, true);
		}

		// 清理下PC在线状态
		GlobalUtils.mIsPcOnline = false;

		// 从服务端同步系统设置
		ServiceManager.getInstance().sendGetSysSettingMsg("msg_setting");

		// 本地没有商铺自动回复规则时从服务端同步
		AutoReplyEntities entity = (AutoReplyEntities) JsonUtils.getObjectFromFileAndAssertsFile(
				SysSettingFactory.getPinAutoReplyFile(), 0, 1,
				AutoReplyEntities.class);
		// Rules are requested from the server only when neither the pin's file nor the asset copy
		// yields an entity.
		if (entity == null) {
			ServiceManager.getInstance().sendGetSysSettingMsg("jd_shop_autoreply");
		}

		// The flags are armed only on first login, so NotifyUtils.isRule lets a single reminder
		// through until doActionAfter5SecondFirstLogin clears them.
		if (!isInitialized()) {
			// 首次登陆
			GlobalUtils.mMsg5SOnceFlag = true;
			GlobalUtils.mMsg5SInformed = false;
		}

		// This delayed message is posted on every authentication, including reconnects where the
		// flags were not armed.
		Message msg = Message.obtain();
		msg.what = TcpConstant.NOTIFY_MSG_5S_INFORM_ONCE;
		sendHandlerMessageDelayed(msg, 5000); // 5s后
		
		// 推送获取消息未读队列
		ServiceManager.getInstance().sendPushUnread();
	}

	/**
	 * 连接和登录失败
	 */
	@Override
	protected void doActionConnectOrAuthError(int what, Object obj) {
		// Non-BaseMessage objects are only logged, so no tip is shown and no account data is
		// cleared.
		if (!(obj instanceof BaseMessage)) {
			LogUtils.d(TAG, "doActionConnectOrAuthError: " + obj);
			return;
		}

		// These defaults stay as 0 and "" when obj is a BaseMessage that matches neither failure
		// branch.
		int errorCode = 0;
		String errorMsg = "";

		if (obj instanceof failure) {
			failure failurePacket = (failure) obj;
			errorCode = failurePacket.body.code;
			errorMsg = failurePacket.body.msg;
		} else if (obj instanceof failure.Body) {
			failure.Body failureBody = (failure.Body) obj;
			errorCode = failureBody.code;
			errorMsg = failureBody.msg;
		}

		LogUtils.d(TAG, "errorCode=" + errorCode + "  #  errorMsg=" + errorMsg);

		// 显示错误消息
		GlobalUtils.putTip(errorMsg, errorCode);

		/** 清除PIN以外的账号信息 */
		if (TcpConstant.NOTIFY_STATUS_LOGIN_FAILED == what) {
			// A login failure keeps only the pin. The else branch also clears the pin and aid, but
			// only for a token-check error with code 109. Every other what/code pair leaves the
			// account data as it is.
			MyAccountInfo.clearWithoutPin();
		} else if (TcpConstant.NOTIFY_STATUS_CHECK_TOKEN_ERROR == what && 109 == errorCode) {
			/* 清除PIN和AID */
			MyAccountInfo.clear();
		}
	}

	/**
	 * 首次登陆5秒后调用
	 */
	@Override
	protected void doActionAfter5SecondFirstLogin() {
		// Clearing both flags ends the one-reminder gate in NotifyUtils.isRule.
		GlobalUtils.mMsg5SOnceFlag = false;
		GlobalUtils.mMsg5SInformed = false;
	}

	@Override
	public void onClientDied() {
		MyInfo.clearChattingSession();
	}

	@Override
	public Context context() {
		return this;
	}

	@Override
	public IBinder asBinder() {
		// Returns the binder from the proxy created in onCreate.
		return mBinderProxyService.binder();
	}

}
