/*
 * Holds process-wide IM client state and helpers. It keeps two lazily built preference stores: a
 * per-user one keyed by the logged-in pin and a shared global one. It also keeps a heartbeat-ack
 * timestamp in the global store with elapsed-time checks, login-error tips, hourly throttling of
 * recent-contact requests and a lazily created ISyncCacheMgr chosen by process mode. getPref needs
 * MyInfo.mMy with a non-empty pin, and switchPreferencesModule must run after the pin changes.
 * Failures while building the cache manager end in unrecoverableError, which always throws.
 */
package jd.cdyjy.jimcore.tools;

import android.text.TextUtils;

import jd.cdyjy.jimcore.App;
import jd.cdyjy.jimcore.core.dblib.pref.PreferencesStorageModule;
import jd.cdyjy.jimcore.core.ipc_global.MyInfo;
import jd.cdyjy.jimcore.core.utils.DebugTrace;
import jd.cdyjy.jimcore.tcp.ServiceManager;

/**
 *  全局的工具类
 */
public class GlobalUtils {

    public static final String TAG = GlobalUtils.class.getSimpleName();
    public static volatile String mAccessServerHost;// 此用户移动分配接入服务host
    public static volatile boolean mIsPcOnline = false;
    public static String mNetCertCode;
    public static boolean mMsg5SOnceFlag = false;
    public static boolean mMsg5SInformed = false;

    public static final String DISCONNECTION_TIME = "disconnection.time";
    public static final String TASK_GET_RECENT_CONTACT = "task.get.recent.contact";
    public static final String TASK_GET_RECENT_MSG = "task.get.recent.msg";
    public static final String DONE_GET_RECENT_CONTACT = "done.get.recent.contact"; // 用户已拉取recent列表
    public static final String TIMLINE_LOGIN_USER = "timline.login.user";
    public static final String LAST_UI_HIDDEN = "last.ui.hidden";
    public static final String LAST_LOGIN_SUCCESS_TIME = "last.login.time";
	public static final String APP_MODE = "app_mode";
	private static volatile PreferencesStorageModule mPreferencesStorageModule;
    private static volatile PreferencesStorageModule mGlobalPreferencesStorageModule;

    /**
    * 获取是否在内网环境的标示
    */
    public static boolean isInternalNetworkEnv() {
        // Any non-null, non-empty certificate code counts as the internal network; null and ""
        // both give false.
        return (!TextUtils.isEmpty(mNetCertCode));
    }

    /**
     * Picks the implementation from App.RunUIApp and App.RunCoreApp. When the UI flag is set,
     * alone or with core, the named class is loaded and built reflectively through its no-arg
     * constructor. Core alone gets CoreSyncCacheMgr, and neither flag throws
     * IllegalStateException.
     */
    private static ISyncCacheMgr createSyncCacheMgr(String _clazzName)
    {
       ISyncCacheMgr _result = null;

       if ((App.RunUIApp) && (App.RunCoreApp))
       {
            Class<?> _clz = null;
            try
            {
               _clz = Class.forName(_clazzName);
            }
            catch (ClassNotFoundException e)
            {
                // unrecoverableError always throws, so a failed lookup never reaches newInstance
                // with a null class.
                GlobalUtils.unrecoverableError(e);
            }

            Object _obj = null;
            try
            {
               _obj = _clz.newInstance();
            }
            catch (InstantiationException e)
            {
                GlobalUtils.unrecoverableError(e);
            }
            catch (IllegalAccessException e)
            {
                GlobalUtils.unrecoverableError(e);
            }

            // Throws ClassCastException if the loaded class does not implement ISyncCacheMgr.
            _result = (ISyncCacheMgr) _obj;
       }
       else if (App.RunCoreApp)
       {
            _result = new CoreSyncCacheMgr();
       }
       else if (App.RunUIApp)
       {
            Class<?> _clz = null;
            try
            {
               _clz = Class.forName(_clazzName);
            }
            catch (ClassNotFoundException e)
            {
                GlobalUtils.unrecoverableError(e);
            }

            Object _obj = null;
            try
            {
               _obj = _clz.newInstance();
            }
            catch (InstantiationException e)
            {
                GlobalUtils.unrecoverableError(e);
            }
            catch (IllegalAccessException e)
            {
                GlobalUtils.unrecoverableError(e);
            }

            _result = (ISyncCacheMgr) _obj;
       }
       else
       {
            throw new java.lang.IllegalStateException("you run in error process mode.");
       }

       return _result;
   }

    /**
     * Built once from the current user's pin and then reused. Throws IllegalStateException when
     * there is no user info or the pin is empty, so call it only after login.
     */
    public static synchronized PreferencesStorageModule getPref() {
        if (mPreferencesStorageModule == null) {
            if(MyInfo.mMy != null && !TextUtils.isEmpty(MyInfo.mMy.pin)) {
                mPreferencesStorageModule = new PreferencesStorageModule(App.getAppContext(), MyInfo.mMy.pin);
            } else {
                throw new IllegalStateException("PreferencesStorageModule.getPref my info is null");
            }
        }
        return mPreferencesStorageModule;
    }

	public static synchronized PreferencesStorageModule getGlobalPref() {
		if (mGlobalPreferencesStorageModule == null) {
			// Uses a fixed store name that does not depend on login, so values here survive user
			// switches and can be read before MyInfo is set.
			mGlobalPreferencesStorageModule = new PreferencesStorageModule(App.getAppContext(), "##global##");
		}
		return mGlobalPreferencesStorageModule;
	}

    private static final String serverTimeKey = "C4A3E5E3-FBAD-4361-89E9-67E492921F74";

    /**
     * Stores the wall-clock millis of the latest heartbeat ack; the over* checks and
     * checkRequestState all measure from this value.
     */
    public static void rememberHeartbeatAck() {
        long now = System.currentTimeMillis();
        getGlobalPref().put(serverTimeKey, now);
    }

    public static long getHeartbeatAckTime() {
        return getGlobalPref().getLong(serverTimeKey, 0L);
    }

    public static long getIntervalHeartbeatAckTime() {
        // With no stored ack, the default 0 makes the interval the full current epoch millis, so
        // every over* check returns true. Example: an ack at 1,000,000 and now at 1,090,000 gives
        // 90,000, so overMinute is true and over5Minute is false.
        final long lastAckTime = getGlobalPref().getLong(serverTimeKey, 0L);
        return System.currentTimeMillis() - lastAckTime;
    }

    public static void removeHeartbeatAckTime() {
        getGlobalPref().remove(serverTimeKey);
    }

    public static boolean overMinute() {
        return (getIntervalHeartbeatAckTime() > 60 * 1000L);
    }

    public static boolean over5Minute() {
        return (getIntervalHeartbeatAckTime() > 5 * 60 * 1000L);
    }

    public static boolean overAnHour() {
        return (getIntervalHeartbeatAckTime() > 3600 * 1000L);
    }

    public static boolean overAnDay() {
        return (getIntervalHeartbeatAckTime() > 86400 * 1000L);
    }
  
    /*=========================================================================*
     * synchronize my cache depot                                              *
     *=========================================================================*/
  
    private static volatile ISyncCacheMgr mSyncCacheMgr = null;

    /**
     * Drops the cached manager; the next cacheMgr call builds a new one.
     */
    public static void clearSyncCacheMgrListener()
    {
        mSyncCacheMgr = null;
    }

    /**
     * Double-checked locking on the volatile field, so only one thread creates the manager.
     */
    public static ISyncCacheMgr cacheMgr() {
        if (mSyncCacheMgr == null) {
            synchronized (GlobalUtils.class) {
                if (mSyncCacheMgr == null) {
                    String _clazzName = "jd.dd.waiter.UISyncCacheMgr";
                    mSyncCacheMgr = GlobalUtils.createSyncCacheMgr(_clazzName);
                }
            }
        }
        return (mSyncCacheMgr);
    }


    /*=========================================================================*
     * network status tip(networkState)                                        *
     *=========================================================================*/
    public static final String TIP_MSG = "tip.login.err.msg";
    public static final String TIP_CODE = "tip.login.err.code";

    /**
     * Written to the global store, so the tip does not depend on which user store is active.
     */
    public static void putTip(String msg, int code) {
        GlobalUtils.getGlobalPref().put(TIP_MSG, msg);
        GlobalUtils.getGlobalPref().put(TIP_CODE, code);
    }

    public static void clearTip() {
        GlobalUtils.getGlobalPref().remove(TIP_MSG);
        GlobalUtils.getGlobalPref().remove(TIP_CODE);
    }

    public static int getTipCode() {
        // -1 means no tip is stored; getTipMsg returns null in that case.
        return GlobalUtils.getGlobalPref().getInt(TIP_CODE, -1);
    }

    public static String getTipMsg() {
        return GlobalUtils.getGlobalPref().getString(TIP_MSG, null);
    }

    /*=========================================================================*
     * check and set each recent request state                                 *
     *=========================================================================*/
    public static boolean checkRequestState(String taskKey) {
        // A task never marked done in the current user's store may run at once. Once marked, it
        // runs again only when more than an hour has passed since the last heartbeat ack, not
        // since the task itself ran.
        boolean success = GlobalUtils.getPref().getBoolean(taskKey, false);
        if (success == false) {
            success = true;
        } else {
            // 一小时执行一次
            success = GlobalUtils.overAnHour();
        }
        return success;
    }

    public static void setRequestState(String taskKey, boolean flag) {
        GlobalUtils.getPref().put(taskKey, flag);
    }

    public static void taskGetRecentMsg() {
        // Only marks the flag; nothing here checks the throttle or sends a request.
        GlobalUtils.setRequestState(TASK_GET_RECENT_MSG, true);
    }

    public static boolean taskGetRecentContact() {
        boolean flag = false;
        flag = GlobalUtils.checkRequestState(TASK_GET_RECENT_CONTACT); // 一小时执行一次
        if (flag) {
            // Sent only when checkRequestState allows it. The flag is then set so later calls are
            // throttled, and the return value tells the caller whether the request went out.
            ServiceManager.getInstance().sendChatSessionLog(true);
            GlobalUtils.setRequestState(TASK_GET_RECENT_CONTACT, true);
        }
        return flag;
    }

    /*=========================================================================*
     * rc error tracking(generic)                                              *
     *=========================================================================*/

    public static void unrecoverableError(Throwable e) {
        // Prints the stack trace, then always throws IllegalThreadStateException, with the
        // throwable's text appended when one is given. Callers therefore never continue past this
        // call.
        DebugTrace.printTraceStack();
        if (e != null)
        {
           throw new IllegalThreadStateException("disastrous exception." + e.toString());
        }
        else
        {
           throw new IllegalThreadStateException("disastrous exception");
        }
    }

	/**
	 * Rebuilds the per-user store for the current pin; without this, after a user change getPref
	 * keeps returning the store built for the previous pin. Throws like getPref when there is no
	 * pin.
	 */
	public static void switchPreferencesModule() {
		if (MyInfo.mMy != null && !TextUtils.isEmpty(MyInfo.mMy.pin)) {
			GlobalUtils.mPreferencesStorageModule = new PreferencesStorageModule(App.getAppContext(), MyInfo.mMy.pin);
		} else {
			throw new IllegalStateException("PreferencesStorageModule.getPref my info is null");
		}
	}
}
