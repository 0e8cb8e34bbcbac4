/*
 * On receiving a broadcast, queries TrafficStats for the number of bytes received so far by this
 * app process's UID.
 */
package jd.dd.waiter.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.TrafficStats;

public class BCBootWatcher extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        new TrafficStats();
        android.net.TrafficStats.getUidRxBytes(android.os.Process.myUid());
    }
}
