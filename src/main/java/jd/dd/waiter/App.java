/*
 * Application class that, at process start, sets up file logging, the time-tracker dispatchers,
 * display metrics, connectivity watching, push, crash reporting and the click/page-view analytics
 * SDK. onCreate runs init in every process of the app. Only the main process adds the push
 * listener, the CDN config and the remote TCP broadcast receiver. Static fields such as the
 * Handler, screen metrics and analytics parameters are filled by init and then read by static
 * helpers across the app, so those helpers depend on init having run.
 */
package jd.dd.waiter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.DimenRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.weltetia.jdma.JDMaInterface;
import com.weltetia.jdma.minterface.ClickInterfaceParam;
import com.weltetia.jdma.minterface.MaInitCommonInfo;
import com.weltetia.jdma.minterface.PvInterfaceParam;
import com.tencent.bugly.Bugly;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jd.cdyjy.jimcore.core.tcp.TcpConstant;
import jd.dd.compact.push.INotificationListener;
import jd.dd.compact.push.PushCompact;
import jd.dd.seller.ChannelConfig;
import jd.dd.statistics.dev.STDTimeTrackerDispatcher;
import jd.dd.statistics.product.STPTimeTrackerDispatcher;
import jd.dd.waiter.broadcast.network.DDNetworkChangedDispatcher;
import jd.dd.waiter.lockscreen.view.LockPatternUtils;
import jd.dd.waiter.monitor.ProtocolRecorder;
import jd.dd.waiter.protocoldelivery.RemoteBroadcastReceiver;
import jd.dd.waiter.ui.cdn.DDCDNConfig;
import jd.dd.waiter.ui.util.NetworkListener;
import jd.dd.waiter.ui.util.SmilyParser;
import jd.dd.waiter.ui.widget.log.JLogSender;
import jd.dd.waiter.util.JDLogUtils;
import jd.dd.waiter.util.LogUtils;
import jd.dd.waiter.util.NetUtils;

@SuppressLint("HandlerLeak")
public class App extends jd.cdyjy.jimcore.App implements INotificationListener {

    /**
     * Built once and shared; it matches only system connectivity-change broadcasts.
     */
    private static final IntentFilter CONNECTIVITY_FILTER = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);

    private static final String TAG = App.class.getName();

    private boolean mNeedReStartSetGestrue = false;
    private static boolean mNeedResetGesture = false;


    private static float mDensity;

    private static int mScreenWidth;
    private static int mScreenHeight;

    public Activity mTopActivity;

    private List<NetworkListener> mNetworkListeners = new ArrayList<NetworkListener>();

    /**
     * On each connectivity broadcast, reports current availability to every listener in
     * mNetworkListeners, then asks the network dispatcher to fire its own change event.
     */
    private BroadcastReceiver mConnectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            for (NetworkListener listener : mNetworkListeners) {
                listener.onNetworkStateChanged(NetUtils.isNetworkAvailable(App.this));
            }
            DDNetworkChangedDispatcher.instance().triggerNetChangedEvent();
        }

    };

    @Override
    public void onCreate() {
        // Order here: base setup, both time-tracker dispatchers, file logging, then init. File
        // logging is therefore configured before init runs.
        super.onCreate();
        STDTimeTrackerDispatcher.instance().onAppInit();
        STPTimeTrackerDispatcher.instance().onAppInit();
        pringLogToFile();
        init();
        // init runs in every process; only the main process registers the push listener, loads the
        // CDN config and listens for TCP broadcasts.
        if(isMainProcess(this)) {
            initAtMainProgress();
        }
        LogUtils.w("TAG2", "Application->onCreate()");
    }

    public void pringLogToFile(){
        // Turns on logging to a file under the app's private storage unconditionally.
        LogUtils.LOG = true;
        // Protocol recording stays off while general logging is on; log files go under
        // getFilesDir.
        ProtocolRecorder.record = false;
        LogUtils.setNeedPrintToFile(true, getFilesDir().getAbsolutePath(), false);
    }

    @Override
    public void onTerminate() {
        LogUtils.w("TAG2", "Application->onTerminate()");
        super.onTerminate();
    }

    /**
     * Fills the static width and height (in pixels) and the density read by getScreenWidth,
     * getScreenHeight and getDensity; these stay 0 until init calls this.
     */
    public void getDisplayData() {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(dm);
        mScreenWidth = dm.widthPixels;
        mScreenHeight = dm.heightPixels;
        mDensity = dm.density;
    }

    public static float getDensity() {
        return mDensity;
    }

    public static int getScreenWidth() {
        return mScreenWidth;
    }

    public static int getScreenHeight() {
        return mScreenHeight;
    }

    /**
     * Reads the status bar height through reflection on the internal dimen class. Any failure,
     * such as a missing field, is printed and the fixed value 75 is returned instead.
     */
    public int getStatusBarHeight() {
        int result;
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            int heightResId = Integer.parseInt(c.getField("status_bar_height").get(obj)
                    .toString());
            result = getResources().getDimensionPixelSize(heightResId);
        } catch (Exception e1) {
            e1.printStackTrace();
            result = 75;
        }
        return result;
    }

    /**
     * Finds this process by pid among running app processes and compares its name with the package
     * name. A null or empty list, or no pid match, gives false, and initAtMainProgress is then
     * skipped.
     */
    private static boolean isMainProcess(Context context) {
        ActivityManager am = ((ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = context.getPackageName();
        int myPid = android.os.Process.myPid();

        if (processInfos != null && processInfos.size() > 0) {
            for (ActivityManager.RunningAppProcessInfo info : processInfos) {
                if (info != null && info.pid == myPid) {
                    if (mainProcessName.equals(info.processName)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public void init() {
        // Handler() binds to the looper of the calling thread, here the main thread running
        // onCreate. runDelay, removeRunable and the activity tracker all post to it, so it must
        // exist before registerLifeCycle below.
        mHandler = new Handler();
        AppForegoundLifeManager.getInstance().registerLifeCycle(this);
        AppConfig.getInst().initApp();
        getDisplayData();
        mLockPatternUtils = new LockPatternUtils(getAppContext());
        SmilyParser.init(getAppContext());

        AppConfig.getInst().jssConfig.init(getApplicationContext());

        // Fires one change event at startup, before the receiver is registered and before any
        // connectivity broadcast arrives.
        DDNetworkChangedDispatcher.instance().triggerNetChangedEvent();
        getAppContext().registerReceiver(mConnectivityReceiver, CONNECTIVITY_FILTER);

        PushCompact.registerPushSdk(this);

        // Replaces the default uncaught-exception handler for all threads; crash reporting is
        // initialised right after.
        Thread.setDefaultUncaughtExceptionHandler(new AppUncaughtExceptionHandler(this));
        Bugly.init(getAppContext(), ChannelConfig.getBuglyAPPID(), false);

        initLogSdk();
    }

    public void initAtMainProgress(){
        PushCompact.setNotificationListener(this);
        DDCDNConfig.instance().load();

        IntentFilter filter = new IntentFilter();
        filter.addAction(TcpConstant.BROADCAST_SERVICE_COMMAND);
        filter.addAction(TcpConstant.BROADCAST_PACKET_RECEIVED);

        // Only senders holding TcpConstant.BROADCAST_PERMISSION can deliver these two actions. The
        // null scheduler runs onReceive on the main thread.
        getAppContext().registerReceiver(mRemoteBroadcastReceiver, filter, TcpConstant.BROADCAST_PERMISSION, null);
    }

    /**
     * 关闭整个应用
     */
    public static void killAllForeground() {
        AppForegoundLifeManager.getInstance().killAll();
    }

    private static MaInitCommonInfo sLogPublicParamters;
    private static Handler mHandler;

    /**
     * The common parameters stored here are reused by sendLog and sendPVLog, so those must not be
     * called before init.
     */
    private void initLogSdk() {
        sLogPublicParamters = JDLogUtils.getLogPublicParams();
        JDMaInterface.init(this, sLogPublicParamters);
        JDMaInterface.setDebugMode(false);
    }

    /**
     * Looks through at most 30 running services for an exact class-name match; an empty list
     * returns false at once.
     */
    public static boolean isServiceRunning(Context mContext, String className) {
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager) mContext
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager
                .getRunningServices(30);
        if (!(serviceList.size() > 0)) {
            return false;
        }
        for (int i = 0; i < serviceList.size(); i++) {
            if (serviceList.get(i).service.getClassName().equals(className) == true) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }

    public static void clearUpdateInfo(String ver, String path) {
        // Deletes the file and clears the stored "update_file_path" entry only when path is
        // non-empty. A missing file still clears the entry.
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
            AppPreference.remove(getAppContext(),
                    "update_file_path");
        }
    }

    private static LockPatternUtils mLockPatternUtils;

    public static LockPatternUtils getLockPatternUtils() {
        return mLockPatternUtils;
    }

    public App() {

    }

    private BroadcastReceiver mRemoteBroadcastReceiver = new RemoteBroadcastReceiver();

    /**
     * add NetWork state Listener <br/>
     * 最好的方式是在你的activity中OnCreate中注册addNetworkListener，在OnDestory中removeNetworkListener
     *
     * @param listener
     */
    public void addNetworkListener(NetworkListener listener) {
        // Registers with the network dispatcher rather than adding to mNetworkListeners.
        DDNetworkChangedDispatcher.instance().addNetworkListener(listener);
    }

    public void removeNetworkListener(NetworkListener listener) {
        DDNetworkChangedDispatcher.instance().removeNetworkListener(listener);
    }

    public static void setNeedResetGesture(boolean need) {
        mNeedResetGesture = need;
    }

    public static boolean getNeedResetGesture() {
        return mNeedResetGesture;
    }

    @ColorInt
    public static int color(@ColorRes int colorResId) {
        return getAppContext().getResources().getColor(colorResId);
    }

    public static Drawable drawable(@DrawableRes int drawable) {
        return getAppContext().getResources().getDrawable(drawable);
    }

    public static int px(@DimenRes int dimen) {
        return getAppContext().getResources().getDimensionPixelSize(dimen);
    }

    public static String string(@StringRes int strRes) {
        // Resource id 0 yields "" without a lookup.
        return strRes == 0 ? "" : getAppContext().getResources().getString(strRes);
    }

    public static String stringWithFormat(@StringRes int strRes, Object... args) {
        // Returns "" when strRes is 0 or the resource is missing. A bad format string still
        // throws, since only NotFoundException is caught.
        String result = "";
        if (strRes != 0) {
            try {
                result = String.format(getAppContext().getResources().getString(strRes), args);
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public static boolean sendLog(ClickInterfaceParam log) {
        // Always returns true; the SDK call's outcome is not checked.
        JDMaInterface.sendClickData(getAppContext(), sLogPublicParamters, log);
        return true;
    }

    public static String getPin() {
        String pin = AppConfig.getInst().getUid();
        return pin;
    }

    public static void runDelay(Runnable run, long delay) {
        // Throws if called before init, because mHandler is set there; delay is in milliseconds.
        mHandler.postDelayed(run, delay);
    }

    public static void removeRunable(Runnable run){
        mHandler.removeCallbacks(run);
    }
    public static boolean sendPVLog(PvInterfaceParam log) {
        JDMaInterface.sendPvDataNotIncSeq(getAppContext(), sLogPublicParamters, log);
        return true;
    }

    public static String stringWithDefault(String priorityString, @StringRes int strRes){
        // A null or empty priorityString falls back to the resource string.
        return TextUtils.isEmpty(priorityString) ? string(strRes) : priorityString;
    }

    /**
     * Activity销毁所有的其他Activity
     */
    public void finishAllActivity() {
        // Sends an in-process local broadcast with action "local.notify" and key "finish". The
        // activities listening for it do the finishing.
        Intent it = new Intent("local.notify");
        it.putExtra("key", "finish");
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);
        lbm.sendBroadcast(it);
    }

    @Override
    public void onNotificationClicked(int channel, Object extra) {
        // Logs the channel of a clicked push notification; extra is not used.
        JLogSender.sendPushNotificationClickLog(channel);
    }
}
