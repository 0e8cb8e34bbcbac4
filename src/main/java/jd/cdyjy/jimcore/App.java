/*
 * An Application base that stores its application context in a static field during onCreate and
 * sets process-wide values of the chat core there. getAppContext returns null until onCreate has
 * run.
 */
package jd.cdyjy.jimcore;

import android.app.Application;
import android.content.Context;

import jd.cdyjy.jimcore.core.tcp.TcpConstant;
import jd.cdyjy.jimcore.core.utils.ImageUtils;

/**
 * The base Application of an app that runs the chat core: it keeps the application context and
 * sets the mode the core runs in.
 */
public class App extends Application {
    /** The chat core (service) runs in this process. */
    public static boolean RunCoreApp = true;
    /** The UI runs in this process. */
    public static boolean RunUIApp = true;
    /** Core broadcasts go through the system (they must cross processes, and the app's receivers are registered there). */
    public static boolean MULTI_PROCESS_MODEM = true;

    private static Context sAppContext;

    public static Context getAppContext() {
        return sAppContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sAppContext = getApplicationContext();
        // Every process using this Application puts the core in seller mode and stores the screen
        // density in ImageUtils.
        TcpConstant.CORE_MODE = TcpConstant.CORE_SELLER;
        ImageUtils.mDensity = getResources().getDisplayMetrics().density;
    }
}
