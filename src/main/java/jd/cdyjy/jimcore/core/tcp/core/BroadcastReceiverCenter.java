/*
 * Receives system broadcasts and turns them into actions on the notification service or on shared
 * state. A connectivity change with an active network posts a handler message, and a Wi-Fi signal
 * change updates the network environment level. Time, date and timezone changes call
 * onBroadcastTimeChanged. Screen off and screen on update CoreState, and screen on also calls
 * autoLogin. Wi-Fi state changes are only logged, and which actions arrive depends on how the
 * receiver is registered.
 */
package jd.cdyjy.jimcore.core.tcp.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import jd.cdyjy.jimcore.core.ipc_global.CoreState;
import jd.cdyjy.jimcore.core.tcp.TcpConstant;
import jd.cdyjy.jimcore.core.utils.LogUtils;
import jd.cdyjy.jimcore.core.utils.NetworkConstantEvn;
import jd.cdyjy.jimcore.core.utils.NetworkUtils;

/**
 * 
 * BroadcastReceiverCenter
 * 
 * 广播
 */
public class BroadcastReceiverCenter extends BroadcastReceiver {

    public static final String TAG = BroadcastReceiverCenter.class.getSimpleName();

    private AbstractNotificationService mCoreService;

    public BroadcastReceiverCenter(AbstractNotificationService coreContext) {
        this.mCoreService = coreContext;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A null active network means there is no connection; in that case the change is only
            // logged and the service gets no message.
            NetworkInfo networkInfo = manager.getActiveNetworkInfo();
            if (networkInfo != null) {
                LogUtils.d(TAG, "ConnectivityReceiver->NOTIFY_CONNECTIVITY_RECEIVER_COLLECTOR");
                this.mCoreService.sendHandlerMessage(TcpConstant.NOTIFY_CONNECTIVITY_RECEIVER_COLLECTOR);
            } else {
                LogUtils.d(TAG, "ConnectivityReceiver->TcpConstant.NOTIFY_STATUS_CONNECTIVITY_ERROR");
            }

        } else if (WifiManager.RSSI_CHANGED_ACTION.equals(intent.getAction())) {
            int level = NetworkUtils.getWifiSignalLevel(context);
            NetworkConstantEvn.resetWifiEvn(level);
            LogUtils.i(TAG, "mWifiRssiChangedReceiver.level=" + level);
        } else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
            // Wifi状态改变
            int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
            switch (wifiState) {
            case 0: {
                Log.i(TAG, "mWifiRssiChangedReceiver:" + 0);
                break;
            }
            case 1: {
                Log.i(TAG, "mWifiRssiChangedReceiver:" + 1);
                break;
            }
            case 2: {
                Log.i(TAG, "mWifiRssiChangedReceiver:" + 2);
                break;
            }
            case 3: {
                Log.i(TAG, "mWifiRssiChangedReceiver:" + 3);
                break;
            }
            case 4: {
                Log.i(TAG, "mWifiRssiChangedReceiver:" + 4);
                break;
            }
            default:
                break;
            }
        } else if(Intent.ACTION_TIMEZONE_CHANGED.equals(action) || Intent.ACTION_DATE_CHANGED.equals(action) || Intent.ACTION_TIME_CHANGED.equals(action)){
            Log.i(TAG, "TIME_CHANGED:action=" + action);
            mCoreService.onBroadcastTimeChanged();
        }else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            LogUtils.d(TAG, "ScreenOnBroadcastReceiver->android.intent.action.SCREEN_OFF");
            // On screen off only the flag changes; no service call is made.
            CoreState.mWasScreenOn = false;
        } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
            LogUtils.d(TAG, "ScreenOnBroadcastReceiver->android.intent.action.SCREEN_ON");
            // The flag is set before autoLogin runs, so the state is already true during that
            // call.
            CoreState.mWasScreenOn = true;
            mCoreService.autoLogin();
        }

    }
}
