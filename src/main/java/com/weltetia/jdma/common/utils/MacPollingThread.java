/*
 * Background thread that re-reads the Wi-Fi connection MAC until it is non-null or the retries run
 * out, then hands the last value, possibly null, to the listener.
 */
package com.weltetia.jdma.common.utils;

import android.net.wifi.WifiManager;

final class MacPollingThread extends Thread {
    final WifiManager wifiManager;
    final Object lock;
    final MacListener listener;

    MacPollingThread(WifiManager w, Object l, MacListener m) {
        this.wifiManager = w;
        this.lock = l;
        this.listener = m;
    }

    @Override
    public void run() {
        String mac;
        int count = 0;
        // one read plus up to five retries, 500 ms apart
        while (true) {
            mac = wifiManager.getConnectionInfo().getMacAddress();
            // The count check comes before the wait, so the final null read ends the loop without
            // another pause.
            if (mac != null || count >= 5) {
                break;
            }
            count++;

            synchronized (lock) {
                try {
                    lock.wait(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        listener.onMacAddress(mac);
    }
}
