/*
 * Broadcast receiver that, on each broadcast it receives, reads the total bytes received so far by
 * this process's uid through TrafficStats.
 */
package jd.dd.seller.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.TrafficStats;

public class BCBootWatcher extends BroadcastReceiver {
	@Override
    public void onReceive(Context context, Intent intent) {
        TrafficStats me = new TrafficStats();
        int uid = android.os.Process.myUid();
        long bytes = me.getUidRxBytes(uid);
    }
}
