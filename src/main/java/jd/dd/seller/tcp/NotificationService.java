/*
 * Runs the chat connection as a sticky foreground Android service, with NetCoreManager doing the
 * socket work and mHandler acting as the state machine for connect, authentication, retry and
 * logout. Commands arrive as Intents carrying "command.key" through onStartCommand and
 * performCommand, and also from the bound IMyService stub. An explicit login first runs
 * mTrackerRunnable, which stores server addresses from TTrackerLocate and then TTrackerPolling in
 * the DB; NOTIFY_STATUS_TRACKER_COMPLETE then calls startWithUserInfo to connect. A successful
 * connect leads to CheckAid or a full Login, and authentication sets up the storage client, sends
 * presence and queued packets, and broadcasts "service.notify". Failures stop the connection and
 * either retry through the tracker or schedule a NOTIFY_AUTO_RELOGIN 30 seconds later.
 * mPendingUser, mTempUserInfo, mIsLogin and the AppConfig singleton carry state between these
 * steps.
 */
package jd.dd.seller.tcp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.jd.jss.sdk.security.JCSCredentials;
import com.jd.jss.sdk.service.JCSService;
import com.jd.jss.sdk.service.config.ConfigManager;
import com.jd.jss.sdk.service.impl.rest.httpclient.JCSRestService;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

import jd.dd.seller.App;
import jd.dd.seller.AppConfig;
import jd.dd.seller.AppMyAccount;
import jd.dd.seller.AppPreference;
import jd.dd.seller.CommonUtil;
import jd.dd.seller.R;
import jd.dd.seller.broadcast.BCDateTimeChanged;
import jd.dd.seller.db.DbHelper;
import jd.dd.seller.db.dbtable.TbTracker;
import jd.dd.seller.http.HttpManager;
import jd.dd.seller.http.HttpTaskRunner;
import jd.dd.seller.http.protocol.TAppLogBatch;
import jd.dd.seller.http.protocol.TTrackerLocate;
import jd.dd.seller.http.protocol.TTrackerPolling;
import jd.dd.seller.json.JSONObjectProxy;
import jd.dd.seller.tcp.protocol.BaseMessage;
import jd.dd.seller.tcp.protocol.MessageFactory;
import jd.dd.seller.tcp.protocol.down.down_server_msg;
import jd.dd.seller.tcp.protocol.down.failure;
import jd.dd.seller.tcp.protocol.down.in_result;
import jd.dd.seller.ui.UIHelper;
import jd.dd.seller.ui.fragment.FragmentActivityMain;
import jd.dd.seller.util.DateUtils;
import jd.dd.seller.util.DialogUtil;
import jd.dd.seller.util.LogUtils;
import jd.dd.seller.util.ManifestUtils;
import jd.dd.seller.util.NetUtils;
import jd.dd.seller.util.jss.JSSConfigUtils;
import jd.dd.seller.util.jss.autoreply.AutoReplyUtils;
import jd.dd.seller.watcher.IMyService;

public class NotificationService extends Service {
	/**
	 * Created in init(); stop(), start() and most handler branches use it without a null check, so
	 * onCreate must have run first.
	 */
	private NetCoreManager mNetCoreMgr;
	/**
	 * Single-thread executor, so tasks handed to executeTask run one at a time in submission
	 * order; onDestroy shuts it down with shutdownNow.
	 */
	private ExecutorService mExecutorService;
	/**
	 * Network as it was when the connection last succeeded. It is filled on
	 * NOTIFY_STATUS_CONNECTED_SUCCESSFUL and cleared after a failure, and a null mNetType means
	 * there is no baseline, which checkNetworkWasChanged handles by trying autoLogin.
	 */
	NetworkInfo mCurrentConnectedNetworkInfo = new NetworkInfo();//记录当前网络环境
    /**
     * Scratch snapshot that checkNetworkWasChanged refills each time it compares the live network
     * against mCurrentConnectedNetworkInfo.
     */
    NetworkInfo mNowNetworkInfo = new NetworkInfo();//记录当前网络环境
	public static final String LOGTAG = "TAG4";
	/**
	 * User whose login is in progress. startWithUserInfo sets it and initianizeAuthenticatedAction
	 * persists it on success before clearPendingUser drops it; while it is set, a repeat start for
	 * the same pin only reports NOTIFY_STATUS_USER_IN_THE_LOGIN.
	 */
	private UserInfo mPendingUser;
	/**
	 * User held while a tracker lookup runs. NOTIFY_STATUS_TRACKER_COMPLETE consumes it, and
	 * startWithUserInfo clears it once a new connect begins.
	 */
	private UserInfo mTempUserInfo;

	public UserInfo getPendingUser() {
		return mPendingUser;
	}

	public void clearPendingUser() {
		this.mPendingUser = null;
	}

	/**
	 * Receiver for timezone, date and time changes; registered and unregistered together with the
	 * connectivity receiver.
	 */
	private BCDateTimeChanged mBCDateTimeChanged;

	/**
	 * A non-null filter doubles as the "registered" flag: the register methods skip when it is
	 * set, and the unregister methods null it.
	 */
	private BroadcastReceiver mConnectivityReceiver;
	IntentFilter mConnectivityReceiverFilter;
	IntentFilter mTimeChangedReceiverFilter;

	private PowerManager.WakeLock mWakeLock;

	private void acquireWakeLock(Context context) {
	}

	private void releaseWakeLock() {
	}

	/**
	 * True only while an explicit SERVICE_COMMAND_LOGIN tracker lookup is pending. Each tracker
	 * callback checks and clears it, so just that lookup reports TRACKER_COMPLETE or LOGIN_FAILED,
	 * while the 30-minute refreshes stay silent.
	 */
	private boolean mIsLogin = false;//判断是否是当前登录用户
	/**
	 * Set true after authentication only when an account was already saved; logout and the kick
	 * path reset it.
	 */
	private boolean mInitialized = false;

	/**
	 * Replaces AppConfig.mMy with a new UserInfo holding the six copied fields, so AppConfig does
	 * not keep a reference to the caller's object.
	 */
	private void setUserInfo(UserInfo userinfo) {
		AppConfig.getInst().mMy = new UserInfo();
		AppConfig.getInst().mMy.aid = userinfo.aid;
		AppConfig.getInst().mMy.pin = userinfo.pin;
		AppConfig.getInst().mMy.datetime = userinfo.datetime;
		AppConfig.getInst().mMy.presence = userinfo.presence;
		AppConfig.getInst().mMy.pwd = userinfo.pwd;
		AppConfig.getInst().mMy.status = userinfo.status;
	}
	/**
	 * Set back to true whenever NOTIFY_MSG_5S_INFORM_ONCE reaches the handler.
	 */
	public boolean mMsg5SInformed = true;//消息重发，5s内是否提示一次

	/**
	 * Set when the user picks "re-login" in the force-logout dialog. On the next connect success
	 * it forces a full Login instead of CheckAid, which the aid cleared by
	 * logoutWithOutClearAccount would fail, and is then reset.
	 */
	private boolean mForceLogout = false;
	/**
	 * Created by the no-argument Handler constructor while the service is built, so it uses the
	 * main Looper and every step below runs on that single thread, in arrival order.
	 */
	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// The tracker addresses are ready; connect with the user held back while the lookup
			// ran.
			if(TcpConstant.NOTIFY_STATUS_TRACKER_COMPLETE == msg.what){
				// 开始连接
				startWithUserInfo(mTempUserInfo);
			}
			else if(TcpConstant.NOTIFY_STATUS_CHECK_AID_SUCCESSFUL == msg.what)
			{
			    LogUtils.i(LOGTAG,"NotificationService->NOTIFY_STATUS_CHECK_AID_SUCCESSFUL");
				// The stored aid was accepted, so no password login is needed. LOGIN_SUCCESS is
				// forwarded with no obj, which routes it to the branch that rebuilds state from
				// saved preferences.
				mIsLogin = false;
				mNetCoreMgr.setAuth(true);
				android.os.Message msgMessage = new android.os.Message();
				msgMessage.what = TcpConstant.NOTIFY_STATUS_LOGIN_SUCCESS;
				mHandler.sendMessage(msgMessage);
			}
			else if(TcpConstant.NOTIFY_STATUS_CHECK_AID_FAILED == msg.what)
			{
				LogUtils.i(LOGTAG,"NotificationService->NOTIFY_STATUS_CHECK_AID_FAILED");
				// The server rejected the stored aid; fall back to a full login.
				mNetCoreMgr.Login();
			}
			else if (TcpConstant.NOTIFY_STATUS_CONNECTED_SUCCESSFUL == msg.what) {
			    LogUtils.i(LOGTAG,"NotificationService->NOTIFY_STATUS_CONNECTED_SUCCESSFUL");
				ServiceMonitor.ConnectSuccessful();
				AppConfig.getInst().networkType = NetUtils.getNetworkClass(NotificationService.this);
				// Baseline for checkNetworkWasChanged. The type is read first because
				// obtainNetworkInfo chooses what to collect from mNetType.
				mCurrentConnectedNetworkInfo.mNetType = NetUtils.getNetType(NotificationService.this);//连接成功后获取当前网络环境
				mCurrentConnectedNetworkInfo.obtainNetworkInfo();
				//修改重发消息的状态
                if(mPendingUser != null){
                    DbHelper.updateUnreadMsgToFaile(mPendingUser.pin);
                }
                // The tracker addresses are refreshed on every successful connect; mIsLogin is
                // normally false here, so this refresh does not start another connect.
                submitTracerRun();

				// A full Login is needed when no identity or aid is stored, or after a
				// force-logout re-login; otherwise the saved pin and aid are checked with
				// CheckAid.
				if (AppConfig.getInst().mMy == null || AppConfig.getInst().mMy.aid == null || mForceLogout) {
					mForceLogout = false;
					mNetCoreMgr.Login();
				} else {
					mNetCoreMgr.CheckAid(AppConfig.getInst().mMy.pin, AppConfig.getInst().mMy.aid);
				}
			} else if (TcpConstant.NOTIFY_STATUS_LOGIN_SUCCESS == msg.what) {
			    LogUtils.i(LOGTAG,"NotificationService->NOTIFY_STATUS_LOGIN_SUCCESS");
			    // The connection can drop before this queued message is handled; it is then
			    // treated as a connect error instead of starting keep-alive on a null connection.
			    if (mNetCoreMgr == null || mNetCoreMgr.getConnection() == null) {
			        sendEmptyMessage(TcpConstant.NOTIFY_STATUS_CONNECTED_ERROR);
			        return;
			    }
				ServiceMonitor.Authenticated();
				// obj is the in_result from a full Login. It is null when the message came through
				// CHECK_AID_SUCCESSFUL, which selects the else branch.
				in_result auth_result = (in_result) msg.obj;
				if(auth_result != null){
					in_result.Body body = (in_result.Body)(auth_result.mBody);
					// Server time, the cert-service value and the storage credentials all come
					// from the login response body.
					AppConfig.getInst().synchrosizedServerTime(body.datetime);
					AppConfig.getInst().netCertService = body.netCertService;
					initianizeAuthenticatedAction();
					clearPendingUser();
					Intent intent = new Intent("service.notify");
					intent.putExtra("what", msg.what);
					intent.putExtra("obj1", auth_result);
					intent.putExtra("obj2", mNetCoreMgr.getMyInfo());
					sendExBroadcast(intent);
                    // Storage settings from the response: access key, secret key, host and
                    // datetime from the body, plus fixed bucket names and a 60000 timeout. They
                    // are saved, kept in AppConfig, and used below to build the JCSService.
                    JSSConfigUtils config = new JSSConfigUtils();
                    config.dateTime = body.datetime;
                    config.jssAccessKey = body.ak;
                    config.jssFileBucketName = "storage.files.example";
                    config.jssImgBucketName = "storage.files.example";
                    config.jssHostName = body.h;
                    config.jssSercretkey = body.sk;
                    config.jssTimeout = "60000";
                    config.saveJSSConfig(App.getInst().getApplicationContext());
                    AppConfig.getInst().jssConfig = config;

                    LogUtils.e("TAG","onServiceCommand, auth_result: " + auth_result.toString());
                    ConfigManager configMgr = ConfigManager.getInstance();
                    // The ConfigManager is initialised with host and timeout here, and the client
                    // is then built from the access and secret key.
                    configMgr.init(getApplicationContext(), 2, config.jssHostName, config.jssTimeout);
                    JCSCredentials credentials = new JCSCredentials(config.jssAccessKey,config.jssSercretkey);
                    JCSService jssService = new JCSRestService(credentials);
                    AppConfig.getInst().service = jssService;
                    // The quick-reply object key comes from the lowercased pin in auth_result.to.
                    // For pin "Shop01" the key is "JD_SHOP_FASTREPLY_shop01.xml"; the local
                    // "bucket" here is only the key prefix, not a bucket name.
                    String buddy = auth_result.to.pin.toLowerCase();
                    String bucket = "JD_SHOP_FASTREPLY_"+buddy;
                    String key = bucket+".xml";

                    // These five values are persisted so the aid-check branch, which has no login
                    // response, can rebuild the same client.
                    AppPreference.putString(getApplicationContext(), "jssHostName", config.jssHostName);
                    AppPreference.putString(getApplicationContext(), "jssTimeout", config.jssTimeout);
                    AppPreference.putString(getApplicationContext(), "jssAccessKey", config.jssAccessKey);
                    AppPreference.putString(getApplicationContext(), "jssSercretkey", config.jssSercretkey);
                    AppPreference.putString(getApplicationContext(), "jssFileBucketName", config.jssFileBucketName);

                    // 获取组织结构 和 黑名单
                    ServiceManager.getInstance().sendOrgRequest(AppConfig.getInst().mMy.pin);
                    ServiceManager.getInstance().send_all_black_list_request(AppConfig.getInst().mMy.pin);

                    // If the out-link cannot be created, the error is only logged; the auto-reply
                    // download below still runs.
                    try {
                        AppConfig.getInst().quickReplyOutLink = jssService.createOutLink(
                                config.jssFileBucketName, key,0);
                    } catch(Exception e){
                        LogUtils.e(LOGTAG, "jss quick reply create link fail: ", e);
                    }

                    AutoReplyUtils.downloadAutoReplyMsg(getApplication());

				}else {
					// No user on the connection means the session was resumed by aid only. The
					// AppConfig user is restored as pending, so initianizeAuthenticatedAction
					// saves it and sends presence for it.
					if(mNetCoreMgr.getMyInfo() == null){ //重新登录模式
						mPendingUser = AppConfig.getInst().mMy;
						mNetCoreMgr.setMyInfo(mPendingUser);
					}
                    String host = AppPreference.getString(getApplicationContext(), "jssHostName");
                    String timeout = AppPreference.getString(getApplicationContext(), "jssTimeout");
                    String key = AppPreference.getString(getApplicationContext(), "jssAccessKey");
                    String secret = AppPreference.getString(getApplicationContext(), "jssSercretkey");
                    String bucket = AppPreference.getString(getApplicationContext(), "jssFileBucketName");
                    // The client is rebuilt only when all five saved values are non-empty;
                    // otherwise AppConfig.service and the quick-reply link are left unchanged.
                    if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(secret)
                            && !TextUtils.isEmpty(bucket) && !TextUtils.isEmpty(timeout)
                            && !TextUtils.isEmpty(host)) {

                        ConfigManager configMgr = ConfigManager.getInstance();
                        configMgr.init(getApplicationContext(), 2, host, timeout);
                        JCSCredentials credentials = new JCSCredentials(key, secret);
                        JCSService jssService = new JCSRestService(credentials);
                        AppConfig.getInst().service = jssService;
                        // Unlike the full-login branch, this key is built from the own pin in
                        // AppConfig.mMy.
                        String fastRpyKey = "JD_SHOP_FASTREPLY_"+AppConfig.getInst().mMy.pin.toLowerCase()+".xml";
                        AppConfig.getInst().quickReplyOutLink = jssService.createOutLink(
                                bucket, fastRpyKey, 0);
                        AutoReplyUtils.downloadAutoReplyMsg(getApplication());
                    }

					// Same ending as the full-login branch: initialise the session, clear the
					// pending user and broadcast the result.
					initianizeAuthenticatedAction();
					clearPendingUser();
					Intent intent = new Intent("service.notify");
					intent.putExtra("what", msg.what);
					intent.putExtra("obj1", auth_result);
					intent.putExtra("obj2", mNetCoreMgr.getMyInfo());
					sendExBroadcast(intent);
				}
			}else if (TcpConstant.NOTIFY_STATUS_LOGIN_FAILED == msg.what
					|| TcpConstant.NOTIFY_STATUS_CONNECTED_FAILED == msg.what
					|| TcpConstant.NOTIFY_STATUS_CONNECTED_ERROR == msg.what
					|| TcpConstant.NOTIFY_STATUS_CR_ERROR == msg.what
					|| TcpConstant.NOTIFY_STATUS_USER_INFO_INVALID == msg.what) {
			    LogUtils.i(LOGTAG,"NotificationService->NOTIFY_STATUS_NETWORK_" + msg.what);
				// Any failure ends an explicit login. LOGIN_FAILED and CR_ERROR are reported to
				// ServiceMonitor as authentication failures; the other three are reported as
				// connection failures.
				mIsLogin = false;
				if(TcpConstant.NOTIFY_STATUS_LOGIN_FAILED != msg.what && TcpConstant.NOTIFY_STATUS_CR_ERROR != msg.what){
					ServiceMonitor.ConnectFailed();
				}
				else{//认证失败
					ServiceMonitor.AuthenticatFailed();
				}
				// The connection is torn down before deciding whether to retry.
				stop();
				Intent intent = new Intent("service.notify");
				intent.putExtra("what", msg.what);
				if (msg.obj != null && msg.obj instanceof BaseMessage) {
				    intent.putExtra("obj1", (BaseMessage)msg.obj);
				}
				intent.putExtra("obj2", mPendingUser);

				// A failure object means the server refused the login outright, so the tracker
				// retry below is skipped.
				boolean isNeedRergister = true;
				if(msg.obj != null && msg.obj instanceof failure){
					isNeedRergister = false;
				}
                // Retry path: LOGIN_FAILED without a failure object, with tracker rows in the DB.
                // mPendingUser is nulled before the restart, otherwise startWithUserInfo would see
                // the same pin and only report USER_IN_THE_LOGIN.
                if (TcpConstant.NOTIFY_STATUS_LOGIN_FAILED == msg.what
                        && DbHelper.getTrackerInfo() != null
                        && DbHelper.getTrackerInfo().size() > 0 && isNeedRergister) {//重连
                    AppConfig.getInst().loadAPNs();
                    mTempUserInfo = mPendingUser;
                    mPendingUser = null;
                    startWithUserInfo(mTempUserInfo);
                } else {
                    sendExBroadcast(intent);
					// With a saved account and a live network, a retry is scheduled 30 seconds
					// later; without a network it waits for NOTIFY_STATUS_NETWORK_CHANGED.
					if(AppMyAccount.hasMyInfo(NotificationService.this))
					{
					    LogUtils.i(LOGTAG,"NotificationService->判断网络是否连接正常，如果是30秒则发送登录延迟，否则 do nothing");
						ServiceMonitor.Waitting();
						if (CommonUtil.isNetworkAvailable()) {
                            relogin();
						}

					}
                    clearPendingUser();
                    // Clearing the baseline leaves mNetType null, so the next
                    // checkNetworkWasChanged triggers autoLogin instead of comparing against a
                    // dead connection.
                    mCurrentConnectedNetworkInfo.clear();
                }
				if (msg.what == TcpConstant.NOTIFY_STATUS_CONNECTED_ERROR
						|| msg.what == TcpConstant.NOTIFY_STATUS_CONNECTED_FAILED)
				{
					// Drops any LOGIN_SUCCESS still queued, so initialisation does not run on a
					// connection that has already broken.
					mHandler.removeMessages(TcpConstant.NOTIFY_STATUS_LOGIN_SUCCESS);
				}

			} else if(TcpConstant.NOTIFY_AUTO_RELOGIN == msg.what){
			    LogUtils.i(LOGTAG,"NotificationService->NOTIFY_AUTO_RELOGIN");
				autoLogin();
			} else if(TcpConstant.NOTIFY_FAILURE_88 == msg.what){
                LogUtils.i(LOGTAG,"NotificationService->NOTIFY_FAILURE_88");
				// The server ended this session. Text from a down_server_msg body becomes the
				// dialog message; otherwise forceLogout takes its text from a failure body or uses
				// the default wording.
				if(msg.obj instanceof down_server_msg.Body){
					down_server_msg.Body body = (down_server_msg.Body)(msg.obj);
					forceLogout(msg.obj,body.msg);
				}else{
					forceLogout(msg.obj, null);
				}
			}
			else if(msg.what == TcpConstant.NOTIFY_STATUS_NETWORK_CHANGED){
                LogUtils.i(LOGTAG,"NotificationService->NOTIFY_STATUS_NETWORK_CHANGED");
                LogUtils.i(LOGTAG,"NotificationService->NOTIFY_STATUS_NETWORK_CHANGED ServiceState:" + ServiceMonitor.mServiceState);
                // Runs 3 seconds after networkChangeNotify.
                NetUtils.setNetworkEvnParameter();
                // When authenticated, the connection is dropped and reported as CONNECTED_ERROR
                // only if the network really differs from the baseline, and the code then falls
                // through to reconnect. If it is unchanged, the live connection is kept and the
                // handler returns.
                if(ServiceMonitor.isAuthenticated()){
                    if(checkNetworkWasChanged()){
                        LogUtils.i(LOGTAG, "NotificationService->NOTIFY_STATUS_NETWORK_CHANGED ServiceMonitor.isAuthenticated() stop it");
                        mPendingUser = null;
                        stop();
                        Intent intent = new Intent("service.notify");
                        intent.putExtra("what", TcpConstant.NOTIFY_STATUS_CONNECTED_ERROR);
                        sendExBroadcast(intent);
                    }else{
                        LogUtils.i(LOGTAG, "NotificationService->NOTIFY_STATUS_NETWORK_CHANGED ServiceMonitor.isAuthenticated() \u672c\u6b21\u9700\u8981\u8fde\u63a5\u7684\u7f51\u7edc\u8fde\u63a5\u6b63\u5e38\uff0c\u4e0d\u5207\u6362\u7f51\u7edc\u8fde\u63a5\u72b6");
                        return;
                    }
                }
                // With a network, reconnect now with the saved account; without one, try again in
                // 30 seconds.
                if(CommonUtil.isNetworkAvailable()){
                    LogUtils.i(LOGTAG,"NotificationService->NOTIFY_STATUS_NETWORK_CHANGED autoLogin();立刻后台登录");
                    autoLogin();
                }else{
                    LogUtils.i(LOGTAG,"NotificationService->NOTIFY_STATUS_NETWORK_CHANGED relogin();30秒后自动重登");
                    relogin();
                }
            }
			else if(TcpConstant.NOTIFY_STATUS_AID_INVALID == msg.what){
                autoLogin();
            }else if (msg.what >= TcpConstant.NOTIFY_SEND_MSG_TIMEOUT_BASEVALUE ) {
				// 消息发送超时
				if(msg.obj != null && msg.obj instanceof BaseMessage)
				{
					BaseMessage timeoutChatMsgObject = (BaseMessage)msg.obj;
				    LogUtils.d(LOGTAG,"---TimeoutHandleMessage-----what = " + msg.what + "  timeoutChatMsgObject.id = " + timeoutChatMsgObject.id);
					// The row is set to state 4 in the DB, and the "packet.send" broadcast
					// carrying sendState 3 goes out only if that update succeeds.
					if(DbHelper.updateChatMessageState(timeoutChatMsgObject.id,4)){//超时重发失败
                        timeoutChatMsgObject.sendState = 3;
                        Intent intent = new Intent("packet.send");
                        intent.putExtra("obj1", timeoutChatMsgObject);
                        sendExBroadcast(intent);
                    }
				}
			} else if (msg.what == TcpConstant.NOTIFY_MSG_5S_INFORM_ONCE) {
			    LogUtils.i(LOGTAG,"NotificationService->NOTIFY_MSG_5S_INFORM_ONCE");
				mMsg5SInformed = true;
			} else if(msg.what == TcpConstant.NOTIFY_STATUS_USER_IN_THE_LOGIN){
                LogUtils.i(LOGTAG,"NotificationService->NOTIFY_STATUS_USER_IN_THE_LOGIN");
                Intent intent = new Intent("service.notify");
                intent.putExtra("what", TcpConstant.NOTIFY_STATUS_USER_IN_THE_LOGIN);
                sendExBroadcast(intent);
            } else if(msg.what == TcpConstant.NOTIFY_STATUS_USER_IS_AUTHENTICATED){
			    // The same user is already on the connection; its aid is checked again, so the
			    // CHECK_AID replies drive the usual success or login path.
			    mNetCoreMgr.CheckAid(AppConfig.getInst().mMy.pin, AppConfig.getInst().mMy.aid);
			}
		}
	};

    /**
     * Inner class and not static, because obtainNetworkInfo calls the service's getSystemService.
     */
    public class NetworkInfo {
        public NetUtils.NetType mNetType;//网络环境类型
        public String IP = null;//IP地址
        public String BSSID = null;//wifi连接使用
        public String SSID = null;//wifi连接使用

        /**
         * A null mNetType after clear() is what checkNetworkWasChanged reads as "no baseline".
         */
        public void clear(){
            mNetType = null;
            IP = null;
            BSSID = null;
            SSID = null;
        }

        /**
         * 当前网络环境状，类型的网络中获取网的基本信息
         */
        public void obtainNetworkInfo(){
            // The fields are reset first so values from an earlier network never survive.
            // summaryType 2 (mobile) fills only IP, 1 (wifi) fills IP, BSSID and SSID, and any
            // other type leaves all three null; the StringBuffer only feeds the log.
            IP = null;
            BSSID = null;
            SSID = null;
            if(mNetType != null){
                StringBuffer sb = new StringBuffer();
                if(2 == mNetType.summaryType){//移动网络
                    IP = NetUtils.getIPAddress();
                    sb.append("\n获取移动网络信息");
                    sb.append("\n获取移动网络IP地址：" + IP);
                }else if(1 == mNetType.summaryType){//wifi
                    WifiManager wifiMgr = (WifiManager)getSystemService(Context.WIFI_SERVICE);
                    WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
                    if(wifiInfo != null){
                        IP = NetUtils.intToIp(wifiInfo.getIpAddress());
                        BSSID = wifiInfo.getBSSID();
                        SSID = wifiInfo.getSSID();
                        sb.append("\n获取wifi网络信息");
                        sb.append("\n获取BSSID属性（所连接的WIFI设备的MAC地址）：" + BSSID);
                        sb.append("\n获取IP 字符串地址：" + IP);
                        sb.append("\n获取SSID（所连接的WIFI的网络名称）：" + SSID);
                    }
                }
                LogUtils.d(LOGTAG,"NotificationService->当前连接上的网络信息如下："+sb.toString());
            }
        }

    }

    /**
     * Schedules an RTC_WAKEUP alarm 30000 ms ahead that starts this service with
     * SERVICE_COMMAND_RELOGIN, which onStartCommand turns into autoLogin.
     */
    private void alarmRelogin(){
        long interval = 30000L;
        long now = System.currentTimeMillis();
        Intent intent = new Intent(this, NotificationService.class);
        intent.putExtra("command.key", TcpConstant.SERVICE_COMMAND_RELOGIN);
        PendingIntent pi = PendingIntent.getService(this, 0, intent, 0);
        AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarmMgr.set(AlarmManager.RTC_WAKEUP, now + interval, pi);
    }

    private void alarmCancelRelogin(){
        long now = System.currentTimeMillis();
        Intent intent = new Intent(this, NotificationService.class);
        intent.putExtra("command.key", TcpConstant.SERVICE_COMMAND_RELOGIN);
        // Same Intent and request code 0 as alarmRelogin, so this PendingIntent matches the one
        // set there and AlarmManager.cancel removes that alarm.
        PendingIntent pi = PendingIntent.getService(this, 0, intent, 0);
        AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarmMgr.cancel(pi);
    }

    /**
     * The upload runs only when makeJsonObjectProxy returns non-null. The one shared appLogBatch
     * is filled with the log text, uid and aid and then executed.
     */
    private void uploadBuriedPointData(String uid, String aid){
        JSONObjectProxy jsonObjectProxy = appLogBatch.makeJsonObjectProxy();
        if (jsonObjectProxy != null) {
            LogUtils.i(LOGTAG,"NotificationService->uploadBuriedPointData() :" + jsonObjectProxy.toString());
            appLogBatch.log = jsonObjectProxy.toString();
            appLogBatch.uid = uid ;
            appLogBatch.aid = aid ;
            appLogBatch.execute();
        }
    }

    //存每次登录获取的埋点信息
    TAppLogBatch appLogBatch = new TAppLogBatch();

	/**
	 * Runs after each successful authentication. The first-login test must come before
	 * AppMyAccount.put, which makes hasMyInfo true. The steps then are: persist the user, load
	 * settings, start keep-alive, flush queued packets, send presence, and upload the log on wifi.
	 * Any exception is printed and swallowed, so later steps are skipped but the handler keeps
	 * running.
	 */
	private void initianizeAuthenticatedAction() {
	    try {
	        boolean firstTimeLogin = false;
            if (!AppMyAccount.hasMyInfo(this)) {
                firstTimeLogin = true;
            }
            // mPendingUser is null on the aid-check path unless the LOGIN_SUCCESS else branch
            // restored it, and then nothing is persisted and no presence is sent.
            if (mPendingUser != null) {
                AppMyAccount.put(this, mPendingUser);
                setUserInfo(mPendingUser);
            }

            AppConfig.getInst().loadMySetting();
            mNetCoreMgr.getConnection().startKeepAlive();
            mNetCoreMgr.sendPendingPackets();
            if (!firstTimeLogin && !mInitialized) {
                mInitialized = true;
            }
            // 手机当前在线状态
            if (mPendingUser != null && !TextUtils.isEmpty(mPendingUser.pin)) {
                // Announces the user as "on", using the pending user's aid and pin.
                mNetCoreMgr.sendMessage(MessageFactory.createTcpUpPresenceMsg(mPendingUser.aid
                        ,mPendingUser.pin, "on", null));
                // 上传埋点统计信息
                if (NetUtils.isWifi(App.getInst().getApplicationContext())) {
                    uploadBuriedPointData(mPendingUser.pin, mPendingUser.aid);
                }
            }
            HttpManager.getFiltW();
        } catch (Exception e) {
	        e.printStackTrace();
        }
	}


	/**
	 * In multiprocess mode lbm stays null, and events go out as global broadcasts, limited to
	 * this app's package, so its other processes can receive them.
	 */
	public void sendExBroadcast(Intent intent) {
		if (lbm != null) {
			lbm.sendBroadcast(intent);
		} else {
			intent.setPackage(getPackageName());
			sendBroadcast(intent);
		}
	}

	/**
	 * Left null when AppConfig.Multiprocessing is set, which makes sendExBroadcast use
	 * package-limited global broadcasts.
	 */
	LocalBroadcastManager lbm;

	@Override
	public void onCreate() {
	    LogUtils.i(LOGTAG,"NotificationService->onCreate()");
		init();
	}

	/**
	 * lbm is chosen before anything can broadcast. The final checkNetworkWasChanged always sees a
	 * null baseline on a new service, so it calls autoLogin unless mIsGestureShow is set.
	 */
	private void init() {
		ServiceMonitor.Started();
		if (!AppConfig.Multiprocessing)
			lbm = LocalBroadcastManager.getInstance(this);
		mInitialized = false;
		mConnectivityReceiver = new ConnectivityReceiver(this);
		mBCDateTimeChanged = new BCDateTimeChanged(this);
		mExecutorService = Executors.newSingleThreadExecutor();
		mNetCoreMgr = new NetCoreManager(this);
		AppConfig.getInst().loadAPNs();
        checkNetworkWasChanged();
	}

	/**
	 * Does nothing without a saved account; otherwise it goes through startWithUserInfo, which
	 * drops duplicate starts for the same pin.
	 */
	private void autoLogin() {
	    LogUtils.i(LOGTAG, "NotificationService->autoLogin()");
		if (AppMyAccount.hasMyInfo(this)) {
			startWithUserInfo(AppMyAccount.get(this));
		}
	}

	/**
	 * Explicit logout: clears the saved account except the pin, clears the notifications and
	 * disconnects.
	 */
	private void logout() {
	    LogUtils.i(LOGTAG, "NotificationService->logout()");
		mInitialized = false;
		AppMyAccount.clearWhitoutPin(this);
		if(mNetCoreMgr != null){
            mNetCoreMgr.clearAllNotifi();
        }
		stop();
	}

	//暂时在被踢时采用，单点登录不退出程序
	private void logoutWithOutClearAccount(boolean isClearPin) {
	    LogUtils.i(LOGTAG, "NotificationService->logout()");
		mInitialized = false;
		if(isClearPin){
			AppMyAccount.saveTmpUserInfo(this);
			AppMyAccount.clearWhitoutPin(this);

		}
		AppMyAccount.clearAid(this);
		stop();
	}


	/**
	 * An empty msg means a server kick: the account is saved aside and cleared, and the text comes
	 * from a failure body or a default line with the current time. A non-empty msg keeps the
	 * account and only clears the aid. With the app in the foreground and an activity on top, a
	 * dialog offers exit or re-login; in the background, notification 88 is shown and the
	 * "forceLogout" flag is set.
	 */
	private void forceLogout(Object obj, String msg) {
		String displayStr = null;

		if (TextUtils.isEmpty(msg)) {
			logoutWithOutClearAccount(true);
			if (obj != null && obj instanceof failure.Body) {
				failure.Body body = (failure.Body) obj;
				displayStr = body.msg;
			}

			if (TextUtils.isEmpty(displayStr)) {
				displayStr = String.format("你的账号已于 %s在其它终端登录\n如非本人操作，请尽快修改密码", DateUtils.getFullDateTimeCN());
			}
		} else {
			logoutWithOutClearAccount(false);
			displayStr = msg;
		}

		final Activity topActivity = App.getInst().mTopActivity;

		if (AppConfig.getInst().isAction()) {
			if (topActivity != null) {
				DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Exit: quit the app, stop the connection and the service, then open the
						// login screen in a new task.
						App.getInst().quitSelf();
						stopAndQuitSelf();
						UIHelper.showLoginActivityNewTask(topActivity);
					}
				};
				DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Re-login: restore the account saved aside and clear the pending user so
						// startWithUserInfo does not treat the pin as already logging in.
						mForceLogout = true;
						// 重新赋值，手动重登陆
						UserInfo userInfo = AppMyAccount.getTmpUserInfo(topActivity);
						AppMyAccount.put(topActivity, userInfo);
						AppMyAccount.clearTmpUserInfo(topActivity);
						clearPendingUser();
						autoLogin();
					}
				};
				DialogUtil.showDialogWithOkCancelInService(topActivity, displayStr,
						okListener, "退出", cancelListener, "重新登录");
			}

		} else {
				final Notifier notifier = new Notifier(App.getInst());
				notifier.notify(AppConfig.getInst().mMy.pin,
						88, "通知", displayStr, 1L,
						null, true);
			// MyBinder.getMessage reads this flag and refuses to auto-login while it is set.
			AppPreference.putBoolean(App.getInst(), "forceLogout", true);
		}
	}

	/**
	 * Remote entry point: getMessage starts autoLogin only when neither "forceLogout" nor
	 * "loginout" is set and the network is available.
	 */
	public class MyBinder extends IMyService.Stub {
		@Override
		public void getMessage() throws RemoteException {
		    LogUtils.e("TAG","NotificationService ++++++++++++++ getMessage pid=%s"+android.os.Process.myPid());
            LogUtils.d(LOGTAG,"NotificationService->MyBinder perform the command SERVICE_COMMAND_RELOGIN");
			//单点登陆 判断是否为登出
			if (!AppPreference.getBoolean(NotificationService.this,"forceLogout") && !AppPreference.getBoolean(NotificationService.this,"loginout")
					&& CommonUtil.isNetworkAvailable()){
				autoLogin();
            }else{
                LogUtils.d(LOGTAG,"NotificationService->MyBinder 登出--踢下线--或者断网--不再重连");
            }
		}
	}

	private MyBinder mBinder = new MyBinder();

	/**
	 * Dispatches the command taken from the "command.key" extra; for some commands "command.param"
	 * holds a serialized UserInfo, a BaseMessage or a text.
	 */
	private void performCommand(Intent intent, int command) {
		switch (command) {
			case TcpConstant.SERVICE_COMMAND_START:{
                LogUtils.d(LOGTAG,"NotificationService->performCommand() perform the command SERVICE_COMMAND_START->");
				UserInfo userInfo = (UserInfo)intent.getSerializableExtra("command.param");
				startWithUserInfo(userInfo);
			}
				break;
			case TcpConstant.SERVICE_COMMAND_LOGOUT: {
                LogUtils.d(LOGTAG,"NotificationService->performCommand() perform the command SERVICE_COMMAND_LOGOUT->");
				// The pending user is cleared and the receivers removed first, so no network event
				// reconnects after logout.
				mPendingUser = null;
				unregisterConnectivityReceiver();
				logout();
			}
				break;
			case TcpConstant.SERVICE_COMMAND_LOGIN: {
				// The user is held in mTempUserInfo until TRACKER_COMPLETE, and mIsLogin marks
				// this lookup as the one that must report back.
				mTempUserInfo = (UserInfo)intent.getSerializableExtra("command.param");
                mIsLogin = true;
                LogUtils.d(LOGTAG, "NotificationService->performCommand() perform the command SERVICE_COMMAND_LOGIN->");
                // 登录的时候获取最新的网络配置
                AppConfig.getInst().loadAPNs();
                // The tracker runs when a stored pin exists, or when no host or port is known yet;
                // only a fresh user with a known host and port skips it and connects at once.
                if (AppConfig.getInst().mMy != null && !TextUtils.isEmpty(AppConfig.getInst().mMy.pin)) {
                    submitTracerRun();
                } else {
                    if (TextUtils.isEmpty(AppConfig.getInst().mConnectHost) || AppConfig.getInst().mTcpPort == 0) {
                        submitTracerRun();
                    } else {
                        mIsLogin = false;
                        mHandler.sendEmptyMessage(TcpConstant.NOTIFY_STATUS_TRACKER_COMPLETE);
                    }
                }
			}
			break;
			case TcpConstant.SERVICE_COMMAND_CANCEL_LOGIN:{
                LogUtils.d(LOGTAG,"NotificationService->performCommand() perform the command SERVICE_COMMAND_CANCEL_LOGIN->");
				mPendingUser = null;
				unregisterConnectivityReceiver();
				stop();
			}
				break;
			case TcpConstant.SERVICE_COMMAND_SEND_PACKET: { // 发送数据包
			    // The packet is handed straight to NetCoreManager.
			    BaseMessage msg = (BaseMessage)intent.getSerializableExtra("command.param");
				mNetCoreMgr.sendMessage(msg);
			}
				break;
			case TcpConstant.SERVICE_COMMAND_STOPSELF: {
                LogUtils.d(LOGTAG,"NotificationService->performCommand() perform the command SERVICE_COMMAND_STOPSELF");
				stopAndQuitSelf();
			}
				break;

			case TcpConstant.SERVICE_COMMAND_RELOGIN: {
                LogUtils.d(LOGTAG,"NotificationService->performCommand() perform the command SERVICE_COMMAND_RELOGIN");
				// 离线，后台自动重登陆
				autoLogin();
			}
				break;
			case TcpConstant.SERVICE_COMMAND_FOUCE_LOGOUT: {
                LogUtils.d(LOGTAG,"NotificationService->performCommand() perform the command SERVICE_COMMAND_FOUCE_LOGOUT");
				// The text from the command makes forceLogout keep the account and only clear the
				// aid.
				forceLogout(null, intent.getStringExtra("command.param"));
			}
				break;
			default:
				break;
		}
	}

	@Override
	public int onStartCommand(Intent intent,int flags,int startId) {
	    // A sticky restart delivers a null Intent, which is ignored. Only commands above -1 are
	    // handled, and each one first makes sure the service is in the foreground.
	    if(intent!=null){
				int command = intent.getIntExtra("command.key",TcpConstant.SERVICE_COMMAND_INVALID);
				if(command > -1) {
					setForeground(startId);
					performCommand(intent, command);
				}
			}
		// START_STICKY asks the system to recreate the service after it is killed.
		return START_STICKY;
	}

    private Notification notification;
    /**
     * 前台运行
     */
    private void setForeground(int startId) {
        LogUtils.d(LOGTAG, "------------NotificationService--------setForeground");
        // Built only once, so startForeground runs only on the first command, using that command's
        // startId as the notification id; the notification opens FragmentActivityMain.
        if (notification == null){
            Intent mIntent = new Intent(this, FragmentActivityMain.class);
            PendingIntent mPendingIntent = PendingIntent.getActivity(this, 0, mIntent, 0);
            notification = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentIntent(mPendingIntent)
                    .setContentText("欢迎您使用咚咚商家版").build();
            startForeground(startId, notification);
        }
    }


	@Override
	public void onDestroy() {
		LogUtils.i(LOGTAG, "NotificationService->onDestroy()");
		// Receivers go first so no network event restarts the connection during teardown.
		unregisterConnectivityReceiver();

		if (mNetCoreMgr.isConnected()) {
			stop();
		}
		mExecutorService.shutdownNow();
		// Removing all callbacks and messages cancels pending re-logins, message timeouts and the
		// 30-minute tracker refresh.
		mHandler.removeCallbacksAndMessages(null);
		ServiceMonitor.Stop();
        stopForeground(true);
        notification = null;
	}

	/**
	 * The same binder is returned for every bind.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		LogUtils.e("TAG","NotificationService     ++++++++++++++++++++++     onBind pid=%s" + android.os.Process.myPid());
		return mBinder;
	}

	@Override
	public void onRebind(Intent intent) {
	}

	/**
	 * Returning true makes the system call onRebind for later binds instead of onBind.
	 */
	@Override
	public boolean onUnbind(Intent intent) {
		return true;
	}

	public ExecutorService getExecutorService() {
		return mExecutorService;
	}

	public NetCoreManager getNetCoreMgr() {
		return mNetCoreMgr;
	}

	/**
	 * Registering twice is prevented by the filter check; the date and time receiver is registered
	 * along with it.
	 */
	private void registerConnectivityReceiver() {
		if (mConnectivityReceiverFilter == null) {
			LogUtils.d("--","--------------------------------registerConnectivityReceiver");
			mConnectivityReceiverFilter = new IntentFilter();
			mConnectivityReceiverFilter
					.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			registerReceiver(mConnectivityReceiver, mConnectivityReceiverFilter);
		}
		registerDateTimeChangedReceiver();
		acquireWakeLock(getApplicationContext());
	}

	private void unregisterConnectivityReceiver() {
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered; it is swallowed so this can run more than once.
		try {
			LogUtils.d("--","--------------------------------unregisterConnectivityReceiver");
			mConnectivityReceiverFilter = null;
			unregisterReceiver(mConnectivityReceiver);
		} catch (Exception e) {
		}

		unregisterDateTimeChangedReceiver();

		releaseWakeLock();
	}

	private void registerDateTimeChangedReceiver() {
		if (mTimeChangedReceiverFilter == null) {
			mTimeChangedReceiverFilter = new IntentFilter();
			mTimeChangedReceiverFilter
					.addAction(Intent.ACTION_TIMEZONE_CHANGED);
			mTimeChangedReceiverFilter.addAction(Intent.ACTION_DATE_CHANGED);
			mTimeChangedReceiverFilter.addAction(Intent.ACTION_TIME_CHANGED);
			registerReceiver(mBCDateTimeChanged, mTimeChangedReceiverFilter);
		}
	}

	private void unregisterDateTimeChangedReceiver() {
		try {
			mTimeChangedReceiverFilter = null;
			unregisterReceiver(mBCDateTimeChanged);
		} catch (Exception e) {
		}
	}

	/**
	 * Rejects a null user or empty pin with USER_INFO_INVALID. If the same pin is already logging
	 * in, it reports USER_IN_THE_LOGIN; if it is already on the connection, it re-checks the aid;
	 * otherwise it becomes the pending user and a fresh connect starts.
	 */
	private void startWithUserInfo(UserInfo userInfo) {
	    if (userInfo == null || TextUtils.isEmpty(userInfo.pin)) {
	        LogUtils.d(LOGTAG,"登录用户信息无效");
	        mHandler.sendEmptyMessage(TcpConstant.NOTIFY_STATUS_USER_INFO_INVALID);
	        return;
	    }
        LogUtils.i(LOGTAG,"NotificationService->startWithPin()...pin:" + userInfo.pin);
        if(mPendingUser != null && !TextUtils.isEmpty(mPendingUser.pin) && userInfo.pin.equals(mPendingUser.pin))
        {
            LogUtils.i(LOGTAG, "正在登录的用户就是相同用户，直接返回->");
            mHandler.sendEmptyMessage(TcpConstant.NOTIFY_STATUS_USER_IN_THE_LOGIN);
        }else if(mNetCoreMgr.getMyInfo() != null && !TextUtils.isEmpty(mNetCoreMgr.getMyInfo().pin) && userInfo.pin.equals(mNetCoreMgr.getMyInfo().pin)){
            LogUtils.d(LOGTAG, "此用户已登录，直接返回->");
            mPendingUser = mNetCoreMgr.getMyInfo();
            if (mPendingUser == null){
                LogUtils.d("----------startWithUserInfo------mPendingUser = null");
            }
            mHandler.sendEmptyMessage(TcpConstant.NOTIFY_STATUS_USER_IS_AUTHENTICATED);
        }else{
            mPendingUser = userInfo;
            mTempUserInfo = null;
            start();
        }
	}

	/**
	 * The receivers are registered first so network changes are seen from now on; stop() runs
	 * before the connect so any existing connection is closed first.
	 */
	private void start() {
	    LogUtils.d(LOGTAG, "NotificationService->start()");
		// 每次登录先停止当前连接的服务
		registerConnectivityReceiver();
		stop();
		mNetCoreMgr.connectInRunOnExecutorService();
	}

	public void stop() {
	    LogUtils.d(LOGTAG, "NotificationService->stop()");
		mNetCoreMgr.disconnectRunOnExecutorService();
	}

	private void stopAndQuitSelf() {
	    LogUtils.d(LOGTAG, "NotificationService->stopAndQuit()");
		stop();
		stopSelf();
	}

	/**
	 * The old message is removed before the new one is posted, so at most one retry is queued and
	 * repeated failures push the 30-second timer back instead of stacking.
	 */
	private void relogin() {
        LogUtils.d(LOGTAG,"NotificationService->发送30秒则发送登录延迟");
        mHandler.removeMessages(TcpConstant.NOTIFY_AUTO_RELOGIN);
        mHandler.sendEmptyMessageDelayed(TcpConstant.NOTIFY_AUTO_RELOGIN, 30000L);
    }

    public void networkChangeNotify(){
        LogUtils.d(LOGTAG,"NotificationService->networkChangeNotify发送5秒则发送网络切换重新登录请求");
        // Acts only on a real change. Any earlier pending check is replaced, so a burst of
        // connectivity events gives one NOTIFY_STATUS_NETWORK_CHANGED 3000 ms after the last one.
        if(checkNetworkWasChanged()){
            mHandler.removeMessages(TcpConstant.NOTIFY_STATUS_NETWORK_CHANGED);
            mHandler.sendEmptyMessageDelayed(TcpConstant.NOTIFY_STATUS_NETWORK_CHANGED, 3000L);
        }
    }

    /**
     * Collects wifi details into a log line only; it changes no state.
     */
    private void wifiApMgrInfo(){
        WifiManager mWifi = (WifiManager) getSystemService(WIFI_SERVICE);
        WifiInfo wifiInfo = mWifi.getConnectionInfo();
        String WifiMac = wifiInfo.getMacAddress();
        if (WifiMac == null) {
            WifiMac = "No Wifi Device";
        }
        StringBuffer sb = new StringBuffer();
        sb.append("\n获取BSSID属性（所连接的WIFI设备的MAC地址）：" + wifiInfo.getBSSID());
        sb.append("\n\n获取SSID 是否被隐藏：" + wifiInfo.getHiddenSSID());
        sb.append("\n\n获取IP 地址：" + wifiInfo.getIpAddress());
        sb.append("\n\n获取IP 字符串地址：" + NetUtils.intToIp(wifiInfo.getIpAddress()));
        sb.append("\n\n获取连接的速度：" + wifiInfo.getLinkSpeed());
        sb.append("\n\n获取Mac 地址（手机本身网卡的MAC地址）：" + WifiMac);
        sb.append("\n\n获取802.11n 网络的信号：" + wifiInfo.getRssi());
        sb.append("\n\n获取SSID（所连接的WIFI的网络名称）：" + wifiInfo.getSSID());
        sb.append("\n\n获取具体客户端状态的信息：" + wifiInfo.getSupplicantState());
        String log = "WIFI网络信息:  " + sb.toString();
        LogUtils.d(LOGTAG, "NotificationService->wifiApMgr->" + log);
    }
    /**
     * 判断网络状态是否发生了改变,如果需要停止服务或者切换网络连接状则返回true,否则返回false
     */
	private boolean checkNetworkWasChanged(){
        if (mCurrentConnectedNetworkInfo.mNetType != null) {

            mNowNetworkInfo.mNetType = NetUtils.getNetType(this);
            if (mNowNetworkInfo.mNetType.summaryType != mCurrentConnectedNetworkInfo.mNetType.summaryType) {
                LogUtils.d(LOGTAG, "NotificationService->networkWasChanged->wifi和移动网络环境发生改变");
                return true;
            }
            else {
                mNowNetworkInfo.obtainNetworkInfo();

                if((!TextUtils.isEmpty(mNowNetworkInfo.IP)) && (!mNowNetworkInfo.IP.equals(mCurrentConnectedNetworkInfo.IP))){
                    LogUtils.d(LOGTAG, "NotificationService->networkWasChanged->ip地址发生改变");
                    return true;
                }

                if((!TextUtils.isEmpty(mNowNetworkInfo.BSSID)) && (!mNowNetworkInfo.BSSID.equals(mCurrentConnectedNetworkInfo.BSSID))){
                    LogUtils.d(LOGTAG, "NotificationService->networkWasChanged->所连接的WIFI设备的MAC地址发生改变");
                    return true;
                }
                if((!TextUtils.isEmpty(mNowNetworkInfo.SSID)) && (!mNowNetworkInfo.SSID.equals(mCurrentConnectedNetworkInfo.SSID))){
                    LogUtils.d(LOGTAG, "NotificationService->networkWasChanged->所连接的WIFI的网络名称改变");
                    return true;
                }
                LogUtils.d(LOGTAG, "NotificationService->networkWasChanged->什么都没变，什么也不做");
            }
        }else{
            LogUtils.d(LOGTAG, "NotificationService->mMgrNetState.mNetType == null");
             if(!AppConfig.getInst().mIsGestureShow)
              {
                autoLogin();
              }
        }
        return false;
    }

    /**
     * Null tasks and tasks after shutdown are ignored. A rejected task is tried once more, and a
     * second rejection drops it with no log.
     */
    public void executeTask(Runnable r) {
        if (!mExecutorService.isShutdown()) {
            if (r != null) {
                try {
                    mExecutorService.execute(r);
                }
                catch (RejectedExecutionException e) {
                    try {
                        mExecutorService.execute(r);
                    }
                    catch (RejectedExecutionException ignore) {
                    }
                }
            }
        }
    }
	/**
	 * Created once by mTrackerRunnable and reused for every later lookup.
	 */
	TTrackerPolling mTTrackerPolling;
	TTrackerLocate mTrackerLocate;
	/**
	 * Posting runs the lookup on the handler's thread, where the removeCallbacks at its start also
	 * cancels any scheduled refresh.
	 */
	private void submitTracerRun() {
        mHandler.post(mTrackerRunnable);
    }

	Runnable mTrackerRunnable = new Runnable() {
        @Override
        public void run() {
            // Cancels a queued 30-minute refresh, so an early run does not leave a second one
            // pending.
            mHandler.removeCallbacks(mTrackerRunnable);
            if (mTrackerLocate == null || mTTrackerPolling == null) {
                mTrackerLocate = new TTrackerLocate();
                // The pin comes from AppConfig.mMy, else from the pending user, else from the user
                // held for an explicit login.
                if (AppConfig.getInst().mMy == null) {
                    if(mPendingUser == null){
                        mTrackerLocate.pin = mTempUserInfo.pin;
                    }else{
                        mTrackerLocate.pin = mPendingUser.pin;
                    }
                } else {
                    mTrackerLocate.pin = AppConfig.getInst().mMy.pin;
                }
                mTrackerLocate.clientVer = ManifestUtils.getVersionName(NotificationService.this);
                mTrackerLocate.clientType = "APK";
                mTrackerLocate.setOnEventListener(new HttpTaskRunner.IEventListener() {
                    @Override
                    public void onFinished(Message msg) {
                        // The locate reply is split into an address and a port, with the default
                        // port for an empty or unparsable port. It replaces the IP_LOCAL row, and
                        // the fetch time is stored before polling starts, so polling runs only
                        // after locate succeeds.
                        String response = mTrackerLocate.mResult;
                        if (!TextUtils.isEmpty(response)) {
                            TbTracker tracker = new TbTracker();
                            tracker.ip_type = TbTracker.IP_LOCAL;
                            String[] ip_port = TbTracker.decomposeIpPort(response, String.valueOf(TcpConstant.TCP_SERVER_PORT_DEFAULT));
                            tracker.ip_adderss = ip_port[0];
                            if (TextUtils.isEmpty(ip_port[1])){
                                tracker.port_adderss = TcpConstant.TCP_SERVER_PORT_DEFAULT;
                            } else {
                                try {
                                    tracker.port_adderss = Integer.parseInt(ip_port[1]);
                                } catch (Exception e) {
                                    tracker.port_adderss = TcpConstant.TCP_SERVER_PORT_DEFAULT;
                                }
                            }
                            DbHelper.deleteTrackerInfo(TbTracker.IP_LOCAL);
                            DbHelper.saveTrackerInfo(tracker);
                            AppPreference.putLong(AppConfig.getInst().mAppContext,"TrackerTime",System.currentTimeMillis());
                            mTTrackerPolling.execute();
                        } else {
                            // An empty reply fails only an explicit login; background refreshes
                            // end silently.
                            if (mIsLogin) {
                                mIsLogin = false;
                                mHandler.sendEmptyMessage(TcpConstant.NOTIFY_STATUS_LOGIN_FAILED);
                            }
                        }
                    }
                });
                mTTrackerPolling = new TTrackerPolling();
                if (AppConfig.getInst().mMy == null) {
                    if(mPendingUser == null){
                        mTTrackerPolling.pin = mTempUserInfo.pin;
                    }else{
                        mTTrackerPolling.pin = mPendingUser.pin;
                    }
                } else {
                    mTTrackerPolling.pin = AppConfig.getInst().mMy.pin;
                }
                mTTrackerPolling.clientVer = mTrackerLocate.clientVer;
                mTTrackerPolling.clientType = "APK";

                mTTrackerPolling.setOnEventListener(new HttpTaskRunner.IEventListener() {

                    @Override
                    public void onFinished(Message msg) {
                        // Each server string becomes an IP_POLLING row with its parsed port, and
                        // the new rows replace the old ones. Only a non-empty reply schedules the
                        // next run, 30 * 60 * 1000 = 1,800,000 ms later.
                        ArrayList<String> tracker = mTTrackerPolling.mResult;
                        if (tracker != null && tracker.size() > 0) {
                            ArrayList<TbTracker> trackerList = new ArrayList<TbTracker>();

                            for (String server : tracker) {
                                TbTracker trackerDb = new TbTracker();
                                trackerDb.ip_type = TbTracker.IP_POLLING;
                                String[] ip_port = TbTracker.decomposeIpPort(server,String.valueOf(TcpConstant.TCP_SERVER_PORT_DEFAULT));
                                trackerDb.ip_adderss = ip_port[0];
                                try {
                                    trackerDb.port_adderss = Integer.valueOf(ip_port[1]);
                                    trackerList.add(trackerDb);
                                } catch (Exception e) {
                                    trackerDb.port_adderss = TcpConstant.TCP_SERVER_PORT_DEFAULT;
                                }
                            }
                            DbHelper.deleteTrackerInfo(TbTracker.IP_POLLING);
                            DbHelper.saveTrackerInfo(trackerList);
                            mHandler.postDelayed(mTrackerRunnable, 30 * 60 * 1000);

                            if (mIsLogin) {
                                mIsLogin = false;
                                // The APNs are reloaded before TRACKER_COMPLETE so the connect
                                // uses the addresses just stored.
                                AppConfig.getInst().loadAPNs();//及时更新底层网络配置
                                mHandler.sendEmptyMessage(TcpConstant.NOTIFY_STATUS_TRACKER_COMPLETE);
                            }
                        }
                        else{
                            if (mIsLogin) {
                                mIsLogin = false;
                                mHandler.sendEmptyMessage(TcpConstant.NOTIFY_STATUS_LOGIN_FAILED);
                            }
                        }
                    }
                });

            }
            // Every run starts with locate; polling is chained from locate's callback.
            mTrackerLocate.execute();
        }
    };

    /**
     * Arms a 20-second timeout whose code is base + dbId, one per DB row, which the handler's
     * timeout branch decodes. A dbId of -1 means there is no row to update, so it is only logged.
     */
    public void sendTimeoutHandleMessage(BaseMessage upChatAndFileMsg) {
        if (upChatAndFileMsg != null && upChatAndFileMsg.dbId != -1) {
            Message msg = mHandler.obtainMessage(TcpConstant.NOTIFY_SEND_MSG_TIMEOUT_BASEVALUE + upChatAndFileMsg.dbId,
                    upChatAndFileMsg);
            mHandler.sendMessageDelayed(msg, 20000L);
        } else if(upChatAndFileMsg != null) {
            LogUtils.i(LOGTAG,"上传消息异常："+upChatAndFileMsg.toString());
        }
    }

    /**
     * Callers pass the same base + dbId code to cancel that message's timeout.
     */
    public void removeTimeoutHandleMessage(int what) {
        mHandler.removeMessages(what);
    }
}
