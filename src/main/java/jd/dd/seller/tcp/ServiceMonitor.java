/*
 * Tracks the notification service's lifecycle in one static int shared across the process. Each
 * transition method writes a timestamped debug line naming itself, then overwrites that state.
 * isAuthenticated reads it back. No order is enforced, so any method may follow any other and the
 * last call wins; before any call the state is Stop.
 */
package jd.dd.seller.tcp;

import jd.dd.seller.util.DateUtils;
import jd.dd.seller.util.LogUtils;

public class ServiceMonitor {
    private static String TAG = ServiceMonitor.class.getSimpleName();

    /**
     * Codes are grouped in tens by phase: 10 start, 20s connection, 30 disconnect, 40s
     * authentication, 50 wait, 60 stop.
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
        // 等待
        public static final int Waitting = 50;
        // 服务结束之后
        public static final int Stop = 60;
    }

    /**
     * 服务当前状态
     */
    public static int mServiceState = ServiceState.Stop;

    public static void Started() {
        // Logs a line shaped like "ON <full date time> OP Started()" before the state changes; the
        // other transition methods use the same format with their own name.
        LogUtils.d(TAG, String.format("ON %s OP %s", DateUtils.getFullDateTimeEN(), "Started()"));
        mServiceState = ServiceState.Started;
    }

    public static void Connecting() {
        LogUtils.d(TAG, String.format("ON %s OP %s", DateUtils.getFullDateTimeEN(), "Connecting()"));
        mServiceState = ServiceState.Connecting;
    }

    public static void ConnectSuccessful() {
        LogUtils.d(TAG, String.format("ON %s OP %s", DateUtils.getFullDateTimeEN(), "ConnectSuccessful()"));
        mServiceState = ServiceState.ConnectSuccessful;
    }

    public static void ConnectFailed() {
        LogUtils.d(TAG, String.format("ON %s OP %s", DateUtils.getFullDateTimeEN(), "ConnectFailed()"));
        mServiceState = ServiceState.ConnectFailed;
    }

    public static void Disconnect() {
        LogUtils.d(TAG, String.format("ON %s OP %s", DateUtils.getFullDateTimeEN(), "Disconnect()"));
        mServiceState = ServiceState.Disconnect;
    }

    public static void Authenticated() {
        LogUtils.d(TAG, String.format("ON %s OP %s", DateUtils.getFullDateTimeEN(), "Authenticated()"));
        mServiceState = ServiceState.Authenticated;
    }

    public static void AuthenticatFailed() {
        LogUtils.d(TAG, String.format("ON %s OP %s", DateUtils.getFullDateTimeEN(), "AuthenticatFailed()"));
        mServiceState = ServiceState.AuthenticatFailed;
    }

    public static void Waitting() {
        LogUtils.d(TAG, String.format("ON %s OP %s", DateUtils.getFullDateTimeEN(), "Waitting()"));
        mServiceState = ServiceState.Waitting;
    }

    public static void Stop() {
        LogUtils.d(TAG, String.format("ON %s OP %s", DateUtils.getFullDateTimeEN(), "Stop()"));
        mServiceState = ServiceState.Stop;
    }

    /**
     * True only while the last transition was Authenticated; for example, Authenticated() followed
     * by Waitting() makes this return false.
     */
    public static boolean isAuthenticated() {
        return mServiceState == ServiceState.Authenticated;
    }
}
