/*
 * Base Android service that runs one user's persistent-connection login and keeps it alive.
 * Commands arrive through onStartCommand intents and handler messages arrive from NetCoreManager
 * and the login callbacks. Both are funnelled onto a single-thread executor, so they run one at a
 * time. A login goes through resetCurrentLoginUserState, then an optional tracker request and an
 * optional login-token request, then start, connect, startAuth and onLoginSucceedListener. Errors
 * lead to stop and a back-off relogin. The shared mPendingUser field marks that a login is in
 * progress, and a job or alarm keeps waking the process on a fixed period.
 */
package jd.cdyjy.jimcore.core.tcp.core;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.RequiresApi;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.Serializable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

import jd.cdyjy.jimcore.App;
import jd.cdyjy.jimcore.alarm.HeartBroadcastReceiver;
import jd.cdyjy.jimcore.alarm.MyAlarmManager;
import jd.cdyjy.jimcore.core.ipc_global.CoreState;
import jd.cdyjy.jimcore.core.ipc_global.MyInfo;
import jd.cdyjy.jimcore.core.push.IBinderServiceEvent;
import jd.cdyjy.jimcore.core.tcp.MyAccountInfo;
import jd.cdyjy.jimcore.core.tcp.TcpConstant;
import jd.cdyjy.jimcore.core.tcp.UserInfo;
import jd.cdyjy.jimcore.core.tracker.HostTracePools;
import jd.cdyjy.jimcore.core.utils.JsonUtils;
import jd.cdyjy.jimcore.core.utils.LogUtils;
import jd.cdyjy.jimcore.core.utils.NetworkConstantEvn;
import jd.cdyjy.jimcore.core.utils.NetworkUtils;
import jd.cdyjy.jimcore.core.utils.TelephoneUtils;
import jd.cdyjy.jimcore.tcp.NotificationService;
import jd.cdyjy.jimcore.tcp.ServiceManager;
import jd.cdyjy.jimcore.tools.BinderProxyService;
import jd.cdyjy.jimcore.tools.CorePrefUtils;
import jd.cdyjy.jimcore.tools.GlobalUtils;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 通知消息服务
 * <b>注意:这个服务不能单独运行，必须在APP中建立一个Service继承这个Service.</b>
 *
 */
public abstract class AbstractNotificationService extends Service implements ICoreContext, IBinderServiceEvent {
    public static final String TAG = AbstractNotificationService.class.getSimpleName();
    private final int MS_OFFSET = 30 * 1000;
    /**
     * Set to true only in scheduleLoginSuccess, after the subclass has initialized; logout clears
     * it.
     */
    protected boolean mInitialized = false;
    /**
     * Created in onCreate and used throughout. It holds the connection, the auth flag and the
     * logged-in user info, so callers must run after onCreate.
     */
    protected NetCoreManager mNetCoreMgr;
    /**
     * Comes from the subclass through createModel. It is started in onCreate and stopped in
     * destroy.
     */
    protected AbstractCoreModel mCoreMode;
    /**
     * 用户的登录信息
     * <b>只有在没有登录时，这个里面才会存值，只是用于调用登录时候临时存放</b>
     */
    protected volatile UserInfo mPendingUser;
    /**
     * After destroy shuts the executor down, executeTask silently drops new tasks.
     */
    private ExecutorService mSingleThreadExecutor;//单线程处理器，用来处理多线程任务,防止并发操作
    /**
     * Built in onCreate and registered against mConnectivityReceiverFilter by
     * registerConnectivityReceiver.
     */
    private BroadcastReceiver mConnectivityReceiver;
    private PhoneStateListener mPhoneStateListener;
    private TelephonyManager mTelephonyManager;
    /**
     * Also serves as a registration flag: it is non-null once registration has been attempted and
     * null again after unregistering.
     */
    IntentFilter mConnectivityReceiverFilter;
    /**
     * Periodic tracker request, created lazily by mTrackerRunnable and reused on every later run.
     */
    TTrackerGet mTTrackerGet;
    /**
     * Every message except NOTIFY_FAILURE_88 is handed to the executor, so connection and login
     * state changes are processed in order off the handler thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message orgMsg) {
            super.handleMessage(orgMsg);
            if (TcpConstant.NOTIFY_FAILURE_88 == orgMsg.what) {
                scheduleFailure88(orgMsg);
            } else {
                // The message is copied because the looper recycles orgMsg once handleMessage
                // returns, while the copy is read later on the executor thread.
                final Message msg = Message.obtain(orgMsg);
                executeTask(new Runnable() {
                    @Override
                    public void run() {
                        if (TcpConstant.NOTIFY_STATUS_CONNECTED_SUCCESSFUL == msg.what) {
                            scheduleConnectSuccess(msg);
                        } else if (TcpConstant.NOTIFY_STATUS_LOGIN_TOKEN_FINISHED == msg.what) {
                            scheduleLoginTokenFinish(msg);
                        } else if (TcpConstant.NOTIFY_STATUS_LOGIN_SUCCESS == msg.what) {
                            scheduleLoginSuccess(msg);
                        } else if (TcpConstant.NOTIFY_STATUS_LOGIN_FAILED == msg.what
                                || TcpConstant.NOTIFY_STATUS_CONNECTED_FAILED == msg.what
                                || TcpConstant.NOTIFY_STATUS_CONNECTIVITY_ERROR == msg.what
                                || TcpConstant.NOTIFY_STATUS_CR_ERROR == msg.what
                                || TcpConstant.NOTIFY_STATUS_CHECK_TOKEN_ERROR == msg.what) {
                            // 连接或登录出错
                            scheduleErrorState(msg);
                        } else if (TcpConstant.NOTIFY_AUTO_RELOGIN == msg.what) {
                            //自动重连
                            scheduleAutoLogin(msg);
                        } else if (msg.what == TcpConstant.NOTIFY_MSG_5S_INFORM_ONCE) {
                            scheduleCome5sOnce(msg);
                        } else if (msg.what == TcpConstant.NOTIFY_STATUS_USER_IN_THE_LOGIN) {
                            scheduleUserInTheLogin(msg);
                        } else if (msg.what == TcpConstant.NOTIFY_STATUS_USER_IS_AUTHENTICATED) {
                            scheduleUserIsAuthenticated(msg);
                        } else if (msg.what == 1125) {
                            scheduleUserInfoInvalid(msg);
                        } else if (msg.what == TcpConstant.NOTIFY_LOCATION_TRACKER_ERROR) {
                            scheduleTrackerError(msg);
                        } else if (msg.what == TcpConstant.NOTIFY_LOCATION_TRACKER_FINISHED) {
                            scheduleTrackerFinished(msg);
                        } else if (msg.what == TcpConstant.NOTIFY_CONNECTIVITY_RECEIVER_COLLECTOR) {
                            scheduleNetworkChangeCollector();
                        } else if (TcpConstant.NOTIFY_STATUS_NETWORK_CHANGED == msg.what) {
                            scheduleNetChanged(msg);
                        }
                    }
                });
            }
        }
    };


    /**
     * The login-token request currently in flight. stop and each new request cancel it, and its
     * callbacks null it when they finish.
     */
    TGetLoginToken mLoginTokenGet;

    protected boolean isInitialized() {
        return mInitialized;
    }

    /**
     * Asks the server for its system time, but only while authenticated; nothing is sent before
     * login completes.
     */
    public void onBroadcastTimeChanged() {
        if (mNetCoreMgr.isAuth()) {
            ServiceManager.getInstance().sendServerSystemTimeGet();
        }
    }

    /**
     * Order matters here. The executor, receivers and NetCoreManager all exist before startWork
     * registers the receivers and before the model starts, because the broadcasts and messages
     * that follow dereference them.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.i(TAG, "NotificationService->onCreate()");
        mCoreMode = createModel();
        mSingleThreadExecutor = Executors.newSingleThreadExecutor();

        // 创建实时网络状态获取服务
        NetworkConstantEvn.adjustNetworkEvnParameter(this);
        // 创建被动级联的广播
        this.mConnectivityReceiver = new BroadcastReceiverCenter(this);
        // 创建电话状态监听变化广播
        this.mPhoneStateListener = new PhoneStateChangeListener(this);
        // 电话状态
        this.mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        //连接管理者
        this.mNetCoreMgr = new NetCoreManager(this, new PersistentConnectionListener(this));

        mCoreMode.start();
        startWork();
        LogUtils.i(TAG, "NotificationCoreService.send.broadcast.action=tl.action.OnCoreStart");
        Intent intent = new Intent("tl.action.OnCoreStart");
        // Announces to other components that the core service has come up.
        ExBroadcast.sendExBroadcast(intent);
        //检查是否活着
        startScheduler();
    }

    /**
     * Intents without "command.key", or with a negative value, are ignored. START_STICKY makes the
     * system restart the service with a null intent, which the null check covers.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final int command = intent.getIntExtra("command.key", -1);
            if (command > -1) {
                performCommand(intent, command);
            }
        }
        return Service.START_STICKY;
    }


    /**
     * 执行消息的命令
     *
     * @param intent
     * @param command
     */
    private void performCommand(Intent intent, final int command) {
        // Commands run on the single executor, so a login, cancel or logout never overlaps another
        // command or a handler task.
        LogUtils.i(TAG, "NotificationService->performCommand.cmd=" + command);
        //这个方法调用是个异步的，多线程后台做一些事情的方法
        executeTask(new Runnable() {
            @Override
            public void run() {
                switch (command) {
                    case TcpConstant.SERVICE_COMMAND_LOGIN:
                        doCmdLogin(intent);
                        break;
                    case TcpConstant.SERVICE_COMMAND_CANCEL_LOGIN:
                        doCmdCancelLogin(intent);
                        break;
                    case TcpConstant.SERVICE_COMMAND_LOGOUT:
                        doCmdLogout(intent);
                        break;
                    case TcpConstant.SERVICE_COMMAND_RELOGIN:
                        doCmdRelogin(intent);
                        break;
                    case TcpConstant.SERVICE_COMMAND_SEND_PACKET:
                        doCmdSendPacket(intent);
                        break;
                    case TcpConstant.SERVICE_COMMAND_SYS_ACTION_USER_PRESENT:
                        doCmdUserPresent(intent);
                        break;
                    case TcpConstant.SERVICE_COMMAND_STOPSELF:
                        doCmdStopSelf(intent);
                        break;
                    // On KitKat and later, startPollingService arms a one-shot setWindow alarm, so
                    // each alive check re-arms the scheduler. On Lollipop and later,
                    // startScheduler uses the job scheduler instead.
                    case TcpConstant.SERVICE_COMMAND_ALEARM_CHECK_ALIVE:
                        checkAlive();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            LogUtils.i(TAG, "NotificationService->startPollingService=Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT");
                            startScheduler();
                        }
                        break;
                    case TcpConstant.SERVICE_COMMAND_HEART_CHECK:
                        // If there is no manager or no connection yet, nothing is checked.
                        if (mNetCoreMgr != null) {
                            NetCoreConnection conn = mNetCoreMgr.getConnection();
                            if (conn != null) {
                                boolean isCheckSuccess = conn.keepAliveCheck();
                                if (!isCheckSuccess) {
                                    //如果keepalive 失败了，则放弃闹钟，在重连成功后重新设置闹钟
                                    MyAlarmManager.getInstance().releaseResource();
                                }
                                LogUtils.d("myTag", "keepAliveCheck : " + isCheckSuccess);
                            }
                        }
                        break;
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        LogUtils.i(TAG, "NotificationService->onDestroy()");
        // All teardown work is in destroy, which is also reachable through the ICoreContext
        // interface.
        destroy();
    }

    @Override
    public void destroy() {
        LogUtils.i(TAG, "NotificationService->destroy()");
        // Receivers are dropped first so that no new network events queue work while the
        // connection and model are being stopped.
        stopWork();
        stop();
        mCoreMode.stop();
        //关闭未完成的任务，但不立即停止。
        mSingleThreadExecutor.shutdown();
        // A null token removes every pending message and runnable, including a delayed
        // NOTIFY_AUTO_RELOGIN and the 30-minute mTrackerRunnable.
        mHandler.removeCallbacksAndMessages(null);
        GlobalUtils.clearSyncCacheMgrListener();
        stopScheduler();
    }

    /**
     * Clients bind to the binder supplied by asBinder.
     */
    @Override
    public IBinder onBind(Intent intent) {
        //返回一个服务的实现类
        return asBinder();
    }

    @Override
    public void onRebind(Intent intent) {
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true makes the system call onRebind when a client binds again; onRebind does
        // nothing.
        return true;
    }

    /**
     * The receiver is registered only while the filter is null, so repeated calls do not register
     * it twice. The phone listener is re-registered on every call, and failures are only logged.
     */
    private void registerConnectivityReceiver() {
        try {
            if (mConnectivityReceiverFilter == null) {
                mConnectivityReceiverFilter = new IntentFilter();
                mConnectivityReceiverFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                mConnectivityReceiverFilter.addAction(WifiManager.RSSI_CHANGED_ACTION);
                mConnectivityReceiverFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
                mConnectivityReceiverFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
                mConnectivityReceiverFilter.addAction(Intent.ACTION_DATE_CHANGED);
                mConnectivityReceiverFilter.addAction(Intent.ACTION_TIME_CHANGED);

                // Screen on and off events go to the same receiver as the network and time events.
                mConnectivityReceiverFilter.addAction(Intent.ACTION_SCREEN_OFF);
                mConnectivityReceiverFilter.addAction(Intent.ACTION_SCREEN_ON);
                registerReceiver(mConnectivityReceiver, mConnectivityReceiverFilter);
            }
            // Only data-connection state changes are delivered to mPhoneStateListener.
            mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_DATA_CONNECTION_STATE);
        } catch (Exception e) {
            LogUtils.e(TAG, "registerConnectivityReceiver.exception=" + e.toString());
        }
    }

    private void unregisterConnectivityReceiver() {
        try {
            // The filter is nulled first so a later registerConnectivityReceiver builds it again
            // and registers afresh; LISTEN_NONE stops all phone callbacks.
            if (mConnectivityReceiverFilter != null) {
                mConnectivityReceiverFilter = null;
                unregisterReceiver(mConnectivityReceiver);
            }
            mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
        } catch (Exception e) {
            LogUtils.e(TAG, "unregisterConnectivityReceiver.exception=" +
                    e.toString());
        }
    }

    /**
     * 开启广播等服务
     */
    private void startWork() {
        // Currently the only background work started here is the receiver and phone-listener
        // registration.
        registerConnectivityReceiver();
    }

    /**
     * 停止工作
     */
    private void stopWork() {
        unregisterConnectivityReceiver();
    }


    /**
     * 开始连接服务器
     *
     * @param userInfo
     */
    protected void startLoginWithUserInfo(UserInfo userInfo) {
        // A login starts only when a pending user with the same pin is already recorded, so
        // callers set mPendingUser first. If stop ran in between, for example a cancel while a
        // tracker or token request was in flight, the late message finds null and no login starts.
        if (mPendingUser == null) {
            LogUtils.i(TAG, "NotificationService->startLoginWithUserInfo().mPendingUser is null");
        } else if (!mPendingUser.pin.equals(userInfo.pin)) {
            LogUtils.i(TAG, "NotificationService->startLoginWithUserInfo().mPendingUser=" + mPendingUser.toString() + " and userInfo not equals.userInfo=" + userInfo.toString());
        } else {
            start(userInfo);
        }
    }

    /**
     * Subclass hook invoked before any earlier connection is torn down.
     */
    protected abstract void onStartBefore(UserInfo mPendingUser);

    /**
     * stop clears mPendingUser, which is why it is set again afterwards. The wake lock taken here
     * is released in scheduleLoginSuccess or in the finally block of scheduleErrorState.
     */
    protected void start(UserInfo userInfo) {
        LogUtils.d(TAG, "NotificationService->start()");
        // 手动干扰登录流程
        onStartBefore(userInfo);
        // 先把之前做的连接都断掉
        stop();

        // 建立一个等待中的用户信息实例
        this.mPendingUser = userInfo;
        this.mNetCoreMgr.startConnect();
        TelephoneUtils.acquireWakeLock(this);
    }

    /**
     * 停止
     */
    protected void stop() {

        // Called by start, error handling, logout, cancel login, restart and destroy. It drops the
        // heartbeat alarm, cancels the tracker and token requests, forgets the pending user and
        // disconnects.
        LogUtils.d(TAG, "NotificationService->stop()");
        MyAlarmManager.getInstance().releaseResource();
        //release onConnectPoint and stop task for trackerHost
        cancelTaskForTrackerHost();
        cancelTaskForGetToken();
        this.mPendingUser = null;
        this.mNetCoreMgr.disconnectRunOnExecutorService();
    }

    /**
     * Invoked for NOTIFY_FAILURE_88 with the message's obj, directly on the handler thread rather
     * than the executor.
     */
    protected abstract void forceLogout(Object arg);

    /**
     * 停止并退出服务
     */
    protected void stopAndQuitSelf() {
        LogUtils.d(TAG, "NotificationService->stopAndQuit()");
        // stopSelf leads to onDestroy, and from there to destroy.
        stopSelf();
    }

    @Override
    public void executeTask(Runnable task) {
        // Null tasks and tasks submitted after shutdown are dropped. If the executor rejects a
        // task because shutdown raced with the call, the task runs on a fresh thread instead.
        if (!mSingleThreadExecutor.isShutdown() && task != null) {
            try {
                mSingleThreadExecutor.execute(task);
            } catch (RejectedExecutionException e) {
                new Thread(task).start();
            }
        }
    }

    /**
     * 30 * 60 * 1000 = 1,800,000 ms, so the tracker refresh repeats every 30 minutes.
     */
    protected void submitTracerRun() {
        //每个间隔的位置获取
        mHandler.postDelayed(mTrackerRunnable, 30 * 60 * 1000);
    }

    /**
     * The packet comes from the "command.param" extra. A failed send triggers autoLogin only when
     * the connection is down; a failure while connected is not retried.
     */
    private void doCmdSendPacket(Intent intent) {
        Packet packet = (Packet) intent.getSerializableExtra("command.param");
        boolean ret = sendPacket(packet);
        if (!ret && !isConnected()) {
            // 重新发送失败的应该都是不在线的时候发的
            autoLogin();
        }
    }

    /**
     * 执行重登操作
     */
    protected void autoLogin() {
        // Runs only when the network is available. Unlike doCmdLogin, it goes straight to the
        // connection and skips the tracker and token requests.
        LogUtils.i(TAG, "NotificationService->autoLogin()-UserInfo=" + MyAccountInfo.get());
        if (NetworkUtils.isNetworkAvailable(App
                .getAppContext())) {
            UserInfo userInfo = MyAccountInfo.get();
            boolean hasCredentials = false;
            if (userInfo != null) {
                long last = CorePrefUtils.getLong("heartbeat_time", 0);

                long current = System.currentTimeMillis();
                // The integer divisions truncate. For example, 479,999 ms since the last heartbeat
                // becomes 479 s and then 7 minutes, so aid is kept; 480,000 ms gives 8 and drops
                // aid. A missing timestamp defaults to 0, which makes the gap huge.
                long time = (current - last) / 1000L / 60L;
                LogUtils.i(TAG, "NotificationService->autoLogin()-after last heartbeats time is " + time + ",lastTs:" + last);
                // Once 8 or more minutes have passed, the aid is dropped, so the login goes ahead
                // only if a password remains. With neither aid nor pwd, hasCredentials stays false and no
                // login starts.
                if (time >= 8L) {
                    //这里询问的时候去掉动态加密密码，走密码登录
                    userInfo.aid = null;//说明很久没有发心跳包，应该走人工登录
                }
                if ((!TextUtils.isEmpty(userInfo.aid)) || (!TextUtils.isEmpty(userInfo.pwd))) {
                    hasCredentials = true;
                }
            }
            if (hasCredentials) {
                LogUtils.i(TAG, "NotificationService->autoLogin()-UserInfo is valid");
                // Returns false if the same pin is already logging in or already authenticated,
                // and in that case no new login is started.
                if (resetCurrentLoginUserState(userInfo)) {
                    //if not equal the login user info the pin is invalid,return,and do nothing
                    //otherwice go on,start the login process
                    //保存本次用户信息
                    mPendingUser = userInfo;
                    startLoginWithUserInfo(userInfo);
                }
            } else {
                LogUtils.i(TAG, "NotificationService->autoLogin()-UserInfo is invalid");
            }
        }
    }

    /**
     * A login needs either an aid or a pwd. The flow then goes in order: a tracker request
     * (continued by a tracker message), otherwise a token request (continued by
     * NOTIFY_STATUS_LOGIN_TOKEN_FINISHED), otherwise a direct start.
     */
    private void doCmdLogin(Intent intent) {
        LogUtils.d(TAG, "performCommand() perform the command SERVICE_COMMAND_LOGIN->");
        UserInfo userInfo = (UserInfo) intent.getSerializableExtra("command.param");
        boolean hasCredentials = false;
        if ((userInfo != null)
                && ((!TextUtils.isEmpty(userInfo.aid)) || (!TextUtils.isEmpty(userInfo.pwd)))) {
            hasCredentials = true;
        }
        if (hasCredentials) {
            if (resetCurrentLoginUserState(userInfo)) {
                //if not equal the login user info the pin is invalid,return,and do nothing
                //otherwice go on,start the login process
                //保存本次用户信息
                mPendingUser = userInfo;
                if (!doActionRequestTracker(userInfo)) {
                    if (!doActionRequestLoginToken(userInfo)) {
                        startLoginWithUserInfo(userInfo);
                    }
                }
            }
        } else {
            LogUtils.d(TAG, "登录用户信息无效");
            mHandler.sendEmptyMessage(1125);
        }
    }

    private void doCmdCancelLogin(Intent intent) {
        LogUtils.d(TAG, "performCommand() perform the command SERVICE_COMMAND_CANCEL_LOGIN->");
        this.stop();
    }

    private void doCmdLogout(Intent intent) {
        LogUtils.d(TAG, "performCommand() perform the command SERVICE_COMMAND_LOGOUT->");
        logout();
    }

    private void doCmdStopSelf(Intent intent) {
        LogUtils.d(TAG, "performCommand() perform the command SERVICE_COMMAND_STOPSELF");
        stopAndQuitSelf();
    }

    private void doCmdRelogin(Intent intent) {
        // Both the relogin command and the user-present command reuse autoLogin with the stored
        // account.
        LogUtils.d(TAG, "performCommand() perform the command SERVICE_COMMAND_RELOGIN");
        autoLogin();
    }

    private void doCmdUserPresent(Intent intent) {
        LogUtils.d(TAG, "performCommand() perform the command SERVICE_COMMAND_SYS_ACTION_USER_PRESENT->");
        autoLogin();
    }

    /**
     * Runs on the handler thread itself; every other message code goes through the executor.
     */
    private void scheduleFailure88(Message msg) {
        LogUtils.i(TAG, "NotificationService->NOTIFY_FAILURE_88");
        forceLogout(msg.obj);
    }

    /**
     * The user object carries either loginToken, or loginTokenCode and loginTokenErr, as set by
     * the token callback.
     */
    private void scheduleLoginTokenFinish(Message msg) {
        UserInfo userInfo = (UserInfo) msg.obj;
        startLoginWithUserInfo(userInfo);
    }

    private void scheduleConnectSuccess(Message msg) {
        // The connection is checked again because it may have dropped between the notification and
        // this task. In that case the message is turned into CONNECTED_FAILED and handled by
        // scheduleErrorState.
        if (mNetCoreMgr.isConnected()) {
            LogUtils.i(TAG, "NotificationService->NOTIFY_STATUS_CONNECTED_SUCCESSFUL");
            UserInfo userInfo = mPendingUser;
            if (userInfo != null) {
                mNetCoreMgr.startAuth(userInfo);
            } else {
                LogUtils.i(TAG, "NotificationService->scheduleConnectSuccess  but mPendingUser is null,stop the flow");
                // No pending user means the login was cancelled after the connect began, so the
                // fresh connection is closed instead of being authenticated.
                if (mNetCoreMgr.isConnected()) {
                    mNetCoreMgr.disconnectRunOnExecutorService();
                }
            }
        } else {
            LogUtils.i(TAG, "NotificationService->NOTIFY_STATUS_CONNECTED_SUCCESSFUL.but the connect break by user or network was break");
            mHandler.sendEmptyMessage(TcpConstant.NOTIFY_STATUS_CONNECTED_FAILED);
        }
    }

    private void scheduleLoginSuccess(Message msg) {
        LogUtils.i(TAG, "NotificationService->NOTIFY_STATUS_LOGIN_SUCCESS");
        // A null pending user means stop ran after authentication, so no post-login work is done.
        if (null == mPendingUser) {
            LogUtils.d(TAG, "NOTIFY_STATUS_LOGIN_SUCCESS # null == mPendingUser return the op");
        } else {
            //重发发送失败数据包
            mNetCoreMgr.getCoreModel().sendResendPackets();
            doActionAuthenticatedInitialize(msg.obj);
            mInitialized = true;
            // Clearing the pending user marks the login as finished, so later
            // resetCurrentLoginUserState checks match against mNetCoreMgr.getMyInfo instead.
            mPendingUser = null;

            BinderProxyService.proxySetCoreState();
            BinderProxyService.proxySyncServerTime();
            BinderProxyService.proxySetCert();

            //通知UI，登录成功
            mNetCoreMgr.startKeepAlive();
            ExBroadcast.notifyBROADCAST_SERVICE_COMMAND(TcpConstant.NOTIFY_STATUS_STATE_REFRESH, null, null);

            //最近一次的连接登录时间
            GlobalUtils.getPref().put("last.login.time", System.currentTimeMillis());
            // Releases the wake lock taken in start.
            TelephoneUtils.releaseWakeLock();
        }
    }

    private void scheduleErrorState(Message msg) {
        try {
            LogUtils.i(TAG, "NotificationService->NOTIFY_STATUS_NETWORK_" + msg.what);
            // Login failures and CR errors count as authentication failures. Every other code
            // counts as a connection failure and raises mConnectErrorTime, which relogin uses to
            // pick its delay.
            if (TcpConstant.NOTIFY_STATUS_LOGIN_FAILED == msg.what
                    || TcpConstant.NOTIFY_STATUS_CR_ERROR == msg.what) {// 检测自动登陆或登陆失败
                CoreState.AuthenticatedFailed();
            } else {// 检测连接失败
                CoreState.ConnectFailed();
                CoreState.mConnectErrorTime++;
                LogUtils.d(TAG, "NOTIFY_STATUS_CONNECTED_FAILED.mConnectErrorTime=" + CoreState.mConnectErrorTime);
            }
            boolean hasMyInfo = MyAccountInfo.hasMyInfo();
            // With no stored account and no login in progress, the method returns without
            // broadcasting; the finally block still releases the wake lock.
            if (hasMyInfo || (null != mPendingUser)) {// 有mPendingUser当前执行登陆操作，需要断开当前连接
                stop();
            } else {// 没有登陆，不处理
                LogUtils.d(TAG, "NOTIFY_STATUS_LOGIN_FAILED # null == mPendingUser return the op" + " # what is=" + msg.what);
                return;
            }
            // 连接或登陆出错，发送广播
            doActionConnectOrAuthError(msg.what, msg.obj);
            // stop has just cleared mPendingUser, so the user argument passed here is null.
            ExBroadcast.notifyBROADCAST_SERVICE_COMMAND(msg.what, (Serializable) msg.obj, mPendingUser);

            // Only a stored account is retried. A first login with no saved account is not
            // relogged.
            if (hasMyInfo) {// 登陆失败时，帐号信息存在，重新登陆
                relogin();
            }
            // This network check only writes a log entry and changes nothing.
            if (NetworkUtils.isNetworkAvailable(App.getAppContext())) {
                LogUtils.i(TAG, "NotificationService->网络连接可用");
            } else {
                LogUtils.i(TAG, "NotificationService->网络连接不可用");
            }
        } finally {
            TelephoneUtils.releaseWakeLock();
        }
    }

    private void scheduleNetChanged(Message msg) {
        // Network parameters are refreshed before relogin. autoLogin then does nothing if the same
        // pin is already authenticated.
        NetworkConstantEvn.adjustNetworkEvnParameter(this);
        relogin();
    }

    private void scheduleAutoLogin(Message msg) {
        LogUtils.i(TAG, "NotificationService->NOTIFY_AUTO_RELOGIN");
        autoLogin();
        // relogin acquired a wake lock before posting this message. If autoLogin did not start a
        // login, nothing else will release it, so it is released here.
        if (mPendingUser == null) {
            // 没有开始登录，释放relogin中获取的唤醒锁
            TelephoneUtils.releaseWakeLock();
        }
    }

    private void scheduleCome5sOnce(Message msg) {
        LogUtils.i(TAG, "NotificationService->NOTIFY_MSG_5S_INFORM_ONCE");
        // Subclass hook, followed by a broadcast of the same code.
        doActionAfter5SecondFirstLogin();
        //发出成功的通知
        ExBroadcast.notifyBROADCAST_SERVICE_COMMAND(msg.what, null, null);
    }

    private void scheduleUserInTheLogin(Message msg) {
        LogUtils.i(TAG, "NotificationService->NOTIFY_STATUS_USER_IN_THE_LOGIN");
    }

    /**
     * Reached when a login is requested for a pin that is already authenticated; only the status
     * is broadcast.
     */
    private void scheduleUserIsAuthenticated(Message msg) {
        LogUtils.i(TAG, "NotificationService->NOTIFY_STATUS_USER_IS_AUTHENTICATED");
        ExBroadcast.notifyBROADCAST_SERVICE_COMMAND(msg.what, null, null);
    }

    private void scheduleUserInfoInvalid(Message msg) {
        LogUtils.i(TAG, "NotificationService->NOTIFY_STATUS_USER_INFO_INVALID");
        // Reached when a login has no credentials. Stopping the service ends in destroy.
        ExBroadcast.notifyBROADCAST_SERVICE_COMMAND(msg.what, null, null);
        //登录信息无效，需要停止服务，退出进程。
        stopAndQuitSelf();
    }

    private void scheduleTrackerError(Message msg) {
        LogUtils.i(TAG, "NotificationService->NOTIFY_LOCATION_TRACKER_ERROR");
        //执行登录操作
        startLoginWithUserInfo((UserInfo) msg.obj);
    }

    private void scheduleTrackerFinished(Message msg) {
        LogUtils.i(TAG, "NotificationService->NOTIFY_LOCATION_TRACKER_FINISHED # user->" + ((UserInfo) msg.obj).toString());
        // A successful tracker request moves on to the token request if enabled; otherwise the
        // login starts directly.
        if (!doActionRequestLoginToken((UserInfo) msg.obj)) {
            //执行登录操作
            startLoginWithUserInfo((UserInfo) msg.obj);
        }
    }

    private void scheduleNetworkChangeCollector() {
        LogUtils.d(TAG, "NotificationService->scheduleNetworkChangeCollector");
        // Debounce: each collector event cancels the pending change and posts it again 3000 ms
        // later. For example, events at 0 s, 1 s and 2 s produce a single scheduleNetChanged at
        // about 5 s.
        mHandler.removeMessages(TcpConstant.NOTIFY_STATUS_NETWORK_CHANGED);
        mHandler.sendEmptyMessageDelayed(TcpConstant.NOTIFY_STATUS_NETWORK_CHANGED, 3000);
    }

    @Override
    public void restart() {
        LogUtils.d(TAG, "restart");
        // Tears down the current connection, refreshes listeners, then logs in again with the
        // stored account.
        stop();
        ExBroadcast.notifyBROADCAST_SERVICE_COMMAND(TcpConstant.NOTIFY_STATUS_STATE_REFRESH, null, null);
        autoLogin();
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void sendHandlerMessage(Message msg) {
        // Messages from NetCoreManager and the callbacks all pass through mHandler, so they are
        // dispatched by the same code table.
        mHandler.sendMessage(msg);
    }

    @Override
    public void sendHandlerMessage(int what) {
        mHandler.sendEmptyMessage(what);
    }

    @Override
    public void sendHandlerMessageDelayed(Message msg, long delayMillis) {
        mHandler.sendMessageDelayed(msg, delayMillis);
    }

    @Override
    public AbstractCoreModel getCoreMode() {
        return mCoreMode;
    }

    @Override
    public void onLoginSucceedListener(UserInfo userInfo, Object authResult) {
        // Records the auth state, the process-wide user and the stored account used for
        // reconnects.
        mNetCoreMgr.setAuth(true);
        mNetCoreMgr.setMyInfo(userInfo);
        MyInfo.mMy = userInfo;
        //记录用户信息，用于断线重连处理.
        MyAccountInfo.put(userInfo);
        // With the counter back at 0, the next relogin delay starts again at the first
        // RELOGIN_TIME_LIST entry.
        CoreState.mConnectErrorTime = 0;//保证登陆一成功之后能够记得清除累计错误连接次数
        LogUtils.d(TAG, "onLoginSucceedListener.mConnectErrorTime=" + CoreState.mConnectErrorTime);
        // 登录成功
        ExBroadcast.notifyBROADCAST_SERVICE_COMMAND(TcpConstant.NOTIFY_STATUS_LOGIN_SUCCESS, (Serializable) authResult, null);
        Message hMsg = new Message();
        hMsg.what = TcpConstant.NOTIFY_STATUS_LOGIN_SUCCESS;
        hMsg.obj = authResult;
        // The handler routes this message to scheduleLoginSuccess on the executor.
        sendHandlerMessage(hMsg);
    }

    @Override
    public void onLoginFailedListener(Object authResult) {
        // Clears auth state; the LOGIN_FAILED message then goes to scheduleErrorState, which stops
        // and may relogin.
        mNetCoreMgr.setAuth(false);
        mNetCoreMgr.setMyInfo(null);
        // 登录失败，这里只处理业务逻辑
        Message hMsg = new Message();
        hMsg.what = TcpConstant.NOTIFY_STATUS_LOGIN_FAILED;
        hMsg.obj = authResult;
        sendHandlerMessage(hMsg);

    }

    @Override
    public PacketCollector createPacketCollector(IPacketFilter packetFilter) {
        // Returns null when there is no connection yet.
        PacketCollector ret = null;
        NetCoreConnection conn = this.mNetCoreMgr.getConnection();
        if (conn != null) {
            ret = conn.createPacketCollector(packetFilter);
        }
        return ret;
    }

    @Override
    public boolean sendPacket(Object packet) {
        // The argument must be a Packet, or the cast throws ClassCastException.
        return mNetCoreMgr.sendMessage((Packet) packet);
    }

    @Override
    public boolean isAuth() {
        return mNetCoreMgr.isAuth();
    }

    @Override
    public boolean isConnected() {
        return mNetCoreMgr.isConnected();
    }

    protected boolean resetCurrentLoginUserState(UserInfo userInfo) {
        // Only checks state and posts a status message; userInfo.pin must be non-null. It returns
        // false with USER_IN_THE_LOGIN if the same pin is pending, false with
        // USER_IS_AUTHENTICATED if the same pin is logged in, and true otherwise.
        boolean ret = true;
        LogUtils.i(TAG, "NotificationService->resetCurrentLoginUserState()...pin:" + userInfo.pin + "state is:" + CoreState.currentState());
        UserInfo tmp = mPendingUser;
        // 首先判断正在登录的用户是否就是需要登录用户
        if ((tmp != null)
                && (!TextUtils.isEmpty(tmp.pin))
                && (userInfo.pin.equals(tmp.pin))) {
            LogUtils.i(TAG, "正在登录的用户就是相同用户，直接返回->");
            mHandler.sendEmptyMessage(TcpConstant.NOTIFY_STATUS_USER_IN_THE_LOGIN);
            ret = false;
        } else {
            // 判断此用户是否已经登陆，若是直接报告状态
            tmp = mNetCoreMgr.getMyInfo();
            if ((tmp != null)
                    && (!TextUtils.isEmpty(tmp.pin))
                    && (userInfo.pin.equals(tmp.pin))) {
                LogUtils.d(TAG, "此用户已登录，直接返回->");
                mHandler.sendEmptyMessage(TcpConstant.NOTIFY_STATUS_USER_IS_AUTHENTICATED);
                ret = false;
            }
        }
        return ret;
    }

    /**
     * 执行注销操作
     */
    protected void logout() {
        LogUtils.i(TAG, "NotificationService->logout()");
        // With aid and pwd cleared, a later autoLogin finds no credentials and does not reconnect.
        mInitialized = false;
        // 清空用户信息
        MyAccountInfo.clearAidAndPwd();
        //释放手动登录，自动登录，和重登录
        stop();
    }

    /**
     * 执行重登操作
     */
    protected void relogin() {
        // Relogin delays by error count. For example, mConnectErrorTime 3 selects index 3, a 5 s
        // wait; a count of 12 is clamped to index 9, 300 s. The back-off applies only while the
        // main UI is hidden and the screen was off; otherwise the delay is a fixed 3000 ms.
        TelephoneUtils.acquireWakeLock(this);
        int time = 0;
        if (CoreState.mConnectErrorTime >= RELOGIN_TIME_LIST.length) {
            time = RELOGIN_TIME_LIST.length - 1;// 当累计错误连接次数大于等于RELOGIN_TIME_LIST，用最后一个值作为延迟时间
        } else {
            time = CoreState.mConnectErrorTime;
        }

        int delayedTime = 3000;
        // 主界面未显示且屏幕未亮时，按累计错误连接次数逐步延长重连时间
        if (!MyInfo.mMainUiShowing && !CoreState.mWasScreenOn) {
            delayedTime = RELOGIN_TIME_LIST[time] * 1000;
        }
        LogUtils.d(TAG, "NotificationService->relogin() # time=" +
                time + " # delayedTime=" + delayedTime + "  #  mConnectErrorTime=" +
                CoreState.mConnectErrorTime + "  #  mWasScreenOn=" + CoreState.mWasScreenOn + "  #  MyInfo" +
                ".mMainUiShowing=" + MyInfo.mMainUiShowing + "  #  RELOGIN_TIME_LIST.length=" +
                RELOGIN_TIME_LIST.length);
        // Removing the pending message first keeps at most one delayed relogin queued; each call
        // restarts its timer.
        mHandler.removeMessages(TcpConstant.NOTIFY_AUTO_RELOGIN);
        mHandler.sendEmptyMessageDelayed(TcpConstant.NOTIFY_AUTO_RELOGIN, delayedTime);
        ExBroadcast.notifyBROADCAST_SERVICE_COMMAND(TcpConstant.NOTIFY_STATUS_STATE_REFRESH, null, null);
    }

    /**
     * Removes its own pending copies, runs the HTTP request on a new thread, then reschedules
     * itself for 30 minutes later.
     */
    Runnable mTrackerRunnable = new Runnable() {
        public void run() {
            mHandler.removeCallbacks(mTrackerRunnable);
            new Thread(new Runnable() {

                @Override
                public void run() {
                    UserInfo user = MyInfo.mMy;
                    if (user != null && !TextUtils.isEmpty(user.pin)) {
                        if (mTTrackerGet == null) {
                            mTTrackerGet = new TTrackerGet();
                            // In CORE_MODE 2 or 3 outside timeline mode, otherPin is used;
                            // otherwise pin is used. The pin is fixed when the request is first
                            // built and reused on every later run.
                            if (TcpConstant.CORE_MODE == 3 || 2 == TcpConstant.CORE_MODE) {
                                if (TcpConstant.IS_TIMLINE_MODE) {
                                    mTTrackerGet.pin = user.pin;
                                } else {
                                    mTTrackerGet.pin = user.otherPin;
                                }
                            } else {
                                mTTrackerGet.pin = user.pin;
                            }
                            //在线程中回调，作解析，不需要占用主线程时间
                            mTTrackerGet.setOnEventInThreadListener(new Callback() {
                                @Override
                                public void onFailure(Call call, IOException e) {
                                }

                                @Override
                                public void onResponse(Call call, Response response) throws IOException {
                                    TTrackerGet trackerGet = mTTrackerGet;
                                    String content = response.body().string();
                                    trackerGet.parseExceptVariablesData(content);
                                    //保存数据
                                    HostTracePools.saveTrackerInfo(trackerGet);
                                }
                            });
                        }
                        mTTrackerGet.execute();
                    }
                }
            }).start();
            //继续走定位流程
            submitTracerRun();
        }
    };


    /**
     * 检查一下状态
     */
    protected void checkAlive() {
        // The base implementation only logs; subclasses may override it.
        LogUtils.d(TAG, "startPollingService->checkAlive");
    }

    /**
     * <p>@Description:启动后台调度器
     * </p>
     */
    protected void startScheduler() {
        Log.e("myTag", "startScheduler: -----:" + false);
        // Lollipop and later use the job scheduler; older versions use a repeating alarm.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            startJobScheduler();
        } else {
            startPollingService();
        }
    }

    /**
     * <p>@Description:停止后台调度器
     * </p>
     */
    protected void stopScheduler() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // cancelAll cancels every job this app has scheduled. If the scheduler was never
            // obtained, there is nothing to cancel.
            if (mJobScheduler != null) {
                mJobScheduler.cancelAll();
            }
        } else {
            stopPollingService();
        }
    }

    JobScheduler mJobScheduler;

    /**
     * The job has no network, charging or idle requirement and persists across reboots. Each run
     * asks MyJobService to send the heartbeat broadcast. Newer platforms raise the 30 s period to
     * their own minimum.
     */
    @SuppressLint("NewApi")
    public void startJobScheduler() {
        LogUtils.i(TAG, "startJobScheduler");
        int jobId = 9527;

//构造JobInfo实例

        ComponentName name = new ComponentName(getPackageName(), MyJobService.class.getName());

        JobInfo.Builder builder = new JobInfo.Builder(jobId, name);

        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_NONE);

        builder.setPeriodic(30 * 1000);

        builder.setRequiresCharging(false);

        builder.setRequiresDeviceIdle(false);

        builder.setPersisted(true);

        JobInfo info = builder.build();

//开始定时执行该系统任务
        if (mJobScheduler == null) {
            mJobScheduler = (JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE);
        }
        try {
            // Scheduling again with the same job id replaces the earlier job, so repeated calls do
            // not pile up.
            int code = mJobScheduler.schedule(info);
            LogUtils.i(TAG, "startJobScheduler code:" + code);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 低版本系统用闹钟定时拉起服务
     */
    private void startPollingService() {
        // The alarm sends SERVICE_COMMAND_ALEARM_CHECK_ALIVE to NotificationService, which
        // performCommand answers with checkAlive and a re-arm. setWindow fires once within a 30 s
        // window starting now, while setRepeating fires every 30 s.
        LogUtils.i(TAG, "startPollingService");
        AlarmManager manager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(this, NotificationService.class);
        intent.putExtra("command.key", TcpConstant.SERVICE_COMMAND_ALEARM_CHECK_ALIVE);
        PendingIntent pendingIntent = PendingIntent.getService(this, 0, intent, 0);
        long triggerAtTime = SystemClock.elapsedRealtime();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            manager.setWindow(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtTime, 30 * 1000, pendingIntent);
        } else {
            manager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtTime, 30 * 1000, pendingIntent);
        }
    }

    private void stopPollingService() {
        LogUtils.i(TAG, "stopPollingService->");
        AlarmManager manager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(this, NotificationService.class);
        // PendingIntent matching ignores extras, so this intent matches the alarm set by
        // startPollingService, which uses the same component and request code 0.
        PendingIntent pendingIntent = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        manager.cancel(pendingIntent);
    }

    /**
     * Each run sends an explicit interval broadcast to HeartBroadcastReceiver and finishes at once
     * without asking to be rescheduled.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static class MyJobService extends JobService {
        public final String TAG = MyJobService.class.getSimpleName();

        @Override
        public boolean onStartJob(JobParameters params) {
            Log.i(TAG, "onStartJob:" + params.getJobId());
            sendBoradCast();
            try {
                jobFinished(params, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }

        private void sendBoradCast() {
            Log.e("myTag", "sendBoradCast: ----:sendBoradCast");
            Intent intent = new Intent(getApplicationContext(), HeartBroadcastReceiver.class);
            intent.setAction("jd.dd.waiter.broadcast.HeartBroadcastReceiver.interval");
            intent.putExtra("from", "JobService");
            sendBroadcast(intent);
        }

        @Override
        public boolean onStopJob(JobParameters params) {
            Log.i(TAG, "onStopJob:" + params.getJobId());
            // Returning false tells the system not to retry a run it interrupts.
            return false;
        }

        @Override
        public void onTaskRemoved(Intent rootIntent) {
            Log.i(TAG, "onTaskRemoved:");
        }
    }

    /**
     * The pre-login tracker request. It is non-null only while that request is in flight; the
     * callbacks and cancelTaskForTrackerHost null it.
     */
    private TTrackerGet mLocationTracker;

    private void cancelTaskForTrackerHost() {
        if (mLocationTracker != null) {
            mLocationTracker.cancle();
            mLocationTracker = null;
        }
    }

    /**
     * 在登陆之前，如果时间间隔大于1个小时，则要刷新tracker，异步进行
     *
     * @param user
     * @return 本次是否进行了定位
     */
    private boolean doActionRequestTracker(UserInfo user) {
        // Returns true when a request was started, in which case the login continues from the
        // TRACKER_FINISHED or TRACKER_ERROR message. The window is 60 * 60 * 1000 = 3,600,000 ms,
        // and the timestamp is refreshed only on success, so after a failure the next login tries
        // the tracker again.
        boolean result = false;
        if (TcpConstant.DO_ACTION_REQUEST_TRACKER) {
            if (CorePrefUtils.checkExpired("request_tracker", 60 * 60 * 1000)) {
                //如果时间到了1小时，则需要进行定位
                CoreState.LocationTrackNow();
                mLocationTracker = new TTrackerGet();
                mLocationTracker.pin = user.pin;
                LogUtils.d(TAG, "HostTracePools.TTrackerGet.请求定位");
                mLocationTracker.setOnEventInThreadListener(new Callback() {

                    @Override
                    public void onFailure(Call call, IOException e) {
                        LogUtils.d(TAG, "HostTracePools.TTrackerGet.request was failure");
                        Message notifyMsg = Message.obtain();
                        notifyMsg.obj = user;
                        notifyMsg.what = TcpConstant.NOTIFY_LOCATION_TRACKER_ERROR;
                        mLocationTracker = null;
                        //定位失败，可能要走登录的操作吧
                        sendHandlerMessage(notifyMsg);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        TTrackerGet trackerGet = mLocationTracker;
                        // If stop cancelled the request and nulled the field, the response is
                        // dropped and no message continues the login.
                        if (trackerGet != null) {
                            String content = response.body().string();
                            trackerGet.parseExceptVariablesData(content);
                            Message notifyMsg = Message.obtain();
                            notifyMsg.obj = user;
                            LogUtils.d(TAG, "HostTracePools.TTrackerGet.request was success");
                            //保存数据
                            HostTracePools.saveTrackerInfo(trackerGet);
                            notifyMsg.what = TcpConstant.NOTIFY_LOCATION_TRACKER_FINISHED;
                            CorePrefUtils.rememberTimeNow("request_tracker");
                            mLocationTracker = null;
                            //定位结束，开始启动登录
                            sendHandlerMessage(notifyMsg);
                        }
                    }
                });
                mLocationTracker.execute();
                result = true;
            } else {
                LogUtils.d(TAG, "HostTracePools.TTrackerGet.请求过，还未过期，取消定位");
            }
        }
        return result;
    }

    private void cancelTaskForGetToken() {
        if (mLoginTokenGet != null) {
            mLoginTokenGet.cancle();
            mLoginTokenGet = null;
        }
    }

    /**
     * Returns true when a request was started. Both callbacks send LOGIN_TOKEN_FINISHED, so the
     * login proceeds whether or not a token was obtained.
     */
    private boolean doActionRequestLoginToken(final UserInfo user) {
        boolean ret = false;
        if (TcpConstant.DO_ACTION_LOGIN_TOKEN) {
            // An earlier token request is cancelled first, so the new request and its listener
            // always hold the user passed in now.
            cancelTaskForGetToken();
            if (mLoginTokenGet == null) {
                mLoginTokenGet = new TGetLoginToken();
                // The pin is sent in lower case.
                mLoginTokenGet.pin = user.pin.toLowerCase();
                mLoginTokenGet.setOnEventInThreadListener(new Callback() {

                    @Override
                    public void onFailure(Call call, IOException e) {
                        Message notifyMsg = Message.obtain();
                        notifyMsg.what = TcpConstant.NOTIFY_STATUS_LOGIN_TOKEN_FINISHED;
                        notifyMsg.obj = user;
                        sendHandlerMessage(notifyMsg);
                        mLoginTokenGet = null;
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        final String body = response.body().string();
                        TGetLoginToken.LoginTokenResult result = null;
                        try {
                            // An unparsable body leaves result null, and the user is passed on
                            // unchanged.
                            result = JsonUtils.getInstance().fromJson(body, TGetLoginToken.LoginTokenResult.class);
                        } catch (Exception e) {
                            result = null;
                        }
                        if (result != null) {
                            // A returnCode of 1 carries a token; any other code stores the code
                            // and its description on the user instead.
                            if (1 == result.returnCode) {
                                user.loginToken = result.loginToken;
                            } else {
                                user.loginTokenCode = result.returnCode;
                                user.loginTokenErr = result.errorDescription;
                            }
                        }
                        Message notifyMsg = Message.obtain();
                        notifyMsg.what = TcpConstant.NOTIFY_STATUS_LOGIN_TOKEN_FINISHED;
                        notifyMsg.obj = user;
                        sendHandlerMessage(notifyMsg);
                        mLoginTokenGet = null;

                    }
                });
            }
            mLoginTokenGet.execute();
            ret = true;
        }
        return ret;
    }

    /**
     * 登录成功后的初始化操作
     *
     * @param authResult
     */
    protected abstract void doActionAuthenticatedInitialize(Object authResult);

    /**
     * 5秒内登录成功了的操作
     */
    protected abstract void doActionAfter5SecondFirstLogin();

    /**
     * 连接或登录出错的处理
     *
     * @param what
     * @param obj
     */
    protected abstract void doActionConnectOrAuthError(int what, Object obj);

    /**
     * Called first in onCreate; the returned model is started there and stopped in destroy.
     */
    protected abstract AbstractCoreModel createModel();

    /**
     * Delays in seconds, indexed by CoreState.mConnectErrorTime in relogin; counts at or beyond
     * the last index use the final 300.
     */
    int[] RELOGIN_TIME_LIST = new int[]{2, 2, 3, 5, 10, 15, 30, 60, 180, 300};//时间间隔点(秒)
}
