/*
 * Runs a service that starts a native monitor on one thread and, on a second thread, keeps a
 * connection to a service in the same package that answers the NotificationService action. Every
 * twenty minutes the loop either asks for a binding, if no connection has been reported yet, or
 * calls getMessage on the connected binder. The ServiceConnection callbacks and the loop share
 * mBinder and mIsBind. onDestroy sets mStopped to end the loop and unbinds if a connection was
 * made.
 */
package jd.dd.seller.watcher;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import jd.dd.seller.util.LogUtils;

public class WatcherService extends Service {
    private ServiceConnection mConn;
    private IMyService mBinder = null;
    /**
     * Set only by onServiceConnected, so until the first connection arrives the loop calls
     * bindService on each pass. onServiceDisconnected clears mBinder but leaves this true, so
     * later passes skip the ping instead of rebinding.
     */
    private boolean mIsBind = false;
    /**
     * Volatile because onDestroy writes it on the main thread while the polling thread reads it.
     */
    private volatile boolean mStopped = false;

    public WatcherService() {
        this.mConn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                LogUtils.e("TAG", "WatcherService ++++++++++++++ onServiceDisconnected pid=%s" + android.os.Process.myPid());
                mBinder = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                LogUtils.e("TAG", "WatcherService ++++++++++++++ onServiceConnected pid=%s" + android.os.Process.myPid());

                // asInterface returns null only for a null binder, and otherwise returns either
                // the local object or a Proxy.
                mBinder = IMyService.Stub.asInterface(service);
                mIsBind = true;
                if (mBinder != null) {
                    try {
                        mBinder.getMessage();
                    } catch (RemoteException e) {
                        LogUtils.e("TAG", "WatcherService ++++++++++++++ RemoteException pid=%s" + android.os.Process.myPid());
                        e.printStackTrace();
                    }
                }
                LogUtils.e("TAG", "WatcherService +++++++++++ success pid=%s" + android.os.Process.myPid());
            }
        };
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means no client can bind to this service itself.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        LogUtils.e("TAG", "WatcherService ++++++++++++++ onCreate pid=%s" + android.os.Process.myPid());

        // Start the native watcher
        new Thread(new Runnable() {
            @Override
            public void run() {
                new WatcherServiceMonitor("").createMonitor("");
            }
        }).start();

        // Periodically bind to or ping the notification service
        new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        // This loop runs until onDestroy marks the service as stopped.
                        while (!mStopped) {
                            if (!mIsBind) {
                                Intent intent = new Intent();
                                intent.setAction("jd.dd.seller.tcp.NotificationService");
                                intent.setPackage(getPackageName());
                                bindService(intent, mConn, Context.BIND_AUTO_CREATE);
                            }else {
                                if (mBinder != null) {
                                    try {
                                        mBinder.getMessage();
                                    } catch (RemoteException e) {
                                        LogUtils.e("TAG", "WatcherService ++++++++++++++ RemoteException pid=%s" + android.os.Process.myPid());
                                        e.printStackTrace();
                                    }
                                }
                                LogUtils.e("TAG", "WatcherService +++++++++++ success pid=%s" + android.os.Process.myPid());
                            }
                            try {
                                // The pause is 20 * 60 * 1000 = 1,200,000 ms between passes. An
                                // interrupt is swallowed and the loop just checks mStopped again,
                                // so after onDestroy the thread may sleep up to twenty minutes
                                // before it exits.
                                Thread.sleep(20 * 60 * 1000);
                            } catch (Exception e) {
                            }
                        }
                    }
                }
        ).start();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.e("TAG", "WatcherService ++++++++++++++ onDestroy pid=%s" + android.os.Process.myPid());
        mStopped = true;
        if (mIsBind) {
            unbindService(mConn);
            mIsBind = false;
        }
    }

}
