/*
 * Loads the watch native library when the class is first used, and returns 1 when the native
 * creatWatcher call gives a nonzero result, otherwise 0.
 */
package jd.dd.seller.watcher;

public class WatcherServiceMonitor {

    static {
        System.loadLibrary("watch");
    }

    WatcherServiceMonitor(String dataDir){

    }
    public int createMonitor(String dataDirPath) {
        if (creatWatcher(dataDirPath) != 0)
            return 1;
        else
            return 0;
    }

    private native int creatWatcher(String dataDirPath);

}
