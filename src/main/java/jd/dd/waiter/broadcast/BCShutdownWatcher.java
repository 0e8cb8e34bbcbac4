/*
 * On receiving a broadcast, reads the bytes received by this process's UID and stores that count
 * with the current wall-clock time through DbHelper.putTrafficInfo, then logs it.
 */
package jd.dd.waiter.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.TrafficStats;

import jd.cdyjy.jimcore.db.DbHelper;
import jd.dd.waiter.util.LogUtils;

public class BCShutdownWatcher extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        long traffic;
        new TrafficStats();
        // On devices without per-UID statistics, this returns TrafficStats.UNSUPPORTED, which is
        // -1, and that value is stored as is.
        traffic = android.net.TrafficStats.getUidRxBytes(android.os.Process.myUid());

        DbHelper.putTrafficInfo(System.currentTimeMillis(), traffic);
        LogUtils.d(BCShutdownWatcher.class.getSimpleName(), "traffic is %d" + traffic);
    }
}
