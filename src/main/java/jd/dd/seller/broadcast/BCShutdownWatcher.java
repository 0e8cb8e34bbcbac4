/*
 * Broadcast receiver that, on each broadcast, samples the total bytes received by this process's
 * uid, saves the current time with that count through DbHelper.putTrafficInfo, and logs the count.
 */
package jd.dd.seller.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.TrafficStats;

import jd.dd.seller.db.DbHelper;
import jd.dd.seller.util.LogUtils;

public class BCShutdownWatcher extends BroadcastReceiver {
	@Override
    public void onReceive(Context context, Intent intent) {
        TrafficStats me = new TrafficStats();
        int uid = android.os.Process.myUid();
        // getUidRxBytes is a static method counting bytes since device boot. Where per-uid stats
        // are unavailable it returns TrafficStats.UNSUPPORTED (-1), and that value is stored as
        // is.
        long bytes = me.getUidRxBytes(uid);
        long time = System.currentTimeMillis();
        DbHelper.putTrafficInfo(time, bytes);
        LogUtils.d(BCShutdownWatcher.class.getSimpleName(), "traffic is " + bytes);
    }
}
