/*
 * Asks ConnectivityManager for all networks and returns the first one that reports itself
 * connected. It returns null when none is connected or when any exception is thrown, and the
 * dispatcher reports null as no network.
 */
package jd.dd.waiter.broadcast.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import jd.dd.waiter.App;
import jd.dd.waiter.ui.task.BaseNoArgsAsyncTask;

/**
 * 检测当前网络情况
 */
public class DDNetworkDiagnoseTask extends BaseNoArgsAsyncTask<NetworkInfo> {
    @Override
    protected NetworkInfo doInBackground(Void... voids) {
        NetworkInfo ret = null;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) App.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo[] infos = connectivityManager.getAllNetworkInfo();
            // Array order decides which connected network is returned, and the remaining entries
            // are not examined.
            for (NetworkInfo info : infos) {
                if (info != null && info.isConnected()) {
                    ret = info;
                    break;
                }
            }
        } catch (Exception ex) {
        }
        return ret;
    }
}
