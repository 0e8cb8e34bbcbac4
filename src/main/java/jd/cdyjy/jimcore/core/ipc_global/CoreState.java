/*
 * A process-wide record of the connection service. The state code, the last action, a counter of
 * consecutive failures and a screen flag live in public static fields that any code may read or
 * write directly. Each transition method logs its own name with the local time, then sets mState
 * to one ServiceState code, and currentState reads that code back.
 */
package jd.cdyjy.jimcore.core.ipc_global;

import jd.cdyjy.jimcore.core.utils.LogUtils;
import jd.cdyjy.jimcore.core.utils.DateTimeUtils;

/**
 * Holds the service state in one static field for the whole process; each transition logs a
 * timestamp and overwrites the previous state, with no check on the order of transitions.
 */
public class CoreState {
    private static String TAG = CoreState.class.getSimpleName();

    /**
     * Codes are grouped in tens: 20-22 for connecting and its outcome, 40-41 for authentication.
     * This class only stores and logs them.
     */
    public static class ServiceState {
        // 启动
        public static final int Started = 10;
        // 连接中
        public static final int Connecting = 20;
        // 连接成功
        public static final int ConnectSuccessful = 21;
        // 连接失败
        public static final int ConnectFailed = 22;
        // 断开连接
        public static final int Disconnect = 30;
        // 验证成功
        public static final int Authenticated = 40;
        // 验证失败
        public static final int AuthenticatFailed = 41;
        // 定位中
        public static final int LocationTracking = 45;
        // 等待
        public static final int Waitting = 50;
        // 服务结束之后
        public static final int Stop = 60;
    }

    /**
     * 服务当前状态
     */
    public static int mState = ServiceState.Stop;

    /**
     * 连续连接失败的次数，登录成功后清零
     */
    public static int mConnectErrorTime = 0;

    /**
     * 屏幕是否亮着
     */
    public static boolean mWasScreenOn = true;

    /**
     * 最近一次的动作
     */
    public static int mAction = 0;

    /**
     * A new formatter is built on every call, so no SimpleDateFormat instance is shared between
     * callers; that class is not thread-safe.
     */
    private static String now() {
        return new java.text.SimpleDateFormat(DateTimeUtils.FORMAT, java.util.Locale.getDefault()).format(new java.util.Date());
    }

    public static int currentState() {
        return mState;
    }

    /**
     * Records the action code only; mState is left as it was.
     */
    public static void setAction(int action) {
        LogUtils.d(TAG, String.format("ON %s OP %s", now(), "setAction(" + action + ")"));
        mAction = action;
    }

    /**
     * The transitions below differ only in the code they write, and none of them reads mState
     * first. No method here writes Started, ConnectSuccessful, Waitting or Stop, or changes
     * mConnectErrorTime or mWasScreenOn.
     */
    public static void LocationTrackNow() {
        LogUtils.d(TAG, String.format("ON %s OP %s", now(), "LocationTrackNow()"));
        mState = ServiceState.LocationTracking;
    }

    public static void Connecting() {
        LogUtils.d(TAG, String.format("ON %s OP %s", now(), "Connecting()"));
        mState = ServiceState.Connecting;
    }

    public static void ConnectFailed() {
        LogUtils.d(TAG, String.format("ON %s OP %s", now(), "ConnectFailed()"));
        mState = ServiceState.ConnectFailed;
    }

    public static void Disconnect() {
        LogUtils.d(TAG, String.format("ON %s OP %s", now(), "Disconnect()"));
        mState = ServiceState.Disconnect;
    }

    public static void Authenticated() {
        LogUtils.d(TAG, String.format("ON %s OP %s", now(), "Authenticated()"));
        mState = ServiceState.Authenticated;
    }

    public static void AuthenticatedFailed() {
        LogUtils.d(TAG, String.format("ON %s OP %s", now(), "AuthenticatedFailed()"));
        mState = ServiceState.AuthenticatFailed;
    }
}
