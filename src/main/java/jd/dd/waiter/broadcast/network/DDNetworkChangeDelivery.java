/*
 * Keeps the registered network listeners and the last known availability. Every add, remove and
 * dispatch goes through mExecutor, which passes each runnable to App.runDelay with a zero delay
 * instead of running it inline. The private *Sync methods are only called from those posted
 * runnables. A listener that is added is told the current state at once. A dispatch stores the new
 * state before it calls the listeners.
 */
package jd.dd.waiter.broadcast.network;

import android.net.NetworkInfo;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import jd.dd.waiter.App;
import jd.dd.waiter.ui.util.NetworkListener;
import jd.dd.waiter.util.CollectionUtils;

/**
 * 网络切换消息分发
 */
public class DDNetworkChangeDelivery {
    final private static boolean DEBUG = false;
    private List<NetworkListener> mNetworkListeners = new ArrayList<>();
    /**
     * Starts as true, so a listener added before any dispatch is told that the network is
     * available.
     */
    private boolean mLastNetworkAvailable = true;
    private NetworkInfo mLastNetwork = null;

    private final Executor mExecutor = new Executor() {
        @Override
        public void execute(@NonNull Runnable command) {
            App.runDelay(command, 0L);
        }
    };

    private void addNetworkListenerSync(NetworkListener listener) {
        // A listener that is already present is not added again and does not get the stored state
        // replayed.
        if (!mNetworkListeners.contains(listener)) {
            mNetworkListeners.add(listener);
            // 同步刚加入的信息
            listener.onNetworkStateChanged(mLastNetworkAvailable);
        }
    }

    private void removeNetworkListenerSync(NetworkListener listener) {
        if (mNetworkListeners.contains(listener)) {
            mNetworkListeners.remove(listener);
        }
    }

    private void dispatchNetworkChangedEventSync(boolean isNetAvailable, NetworkInfo networkInfo) {
        // The state is stored before listeners are called, so a listener added during this loop is
        // replayed the new value.
        mLastNetworkAvailable = isNetAvailable;
        mLastNetwork = networkInfo;
        // 如果list发生变化，从后往前，避免越界
        for (int i = CollectionUtils.size(mNetworkListeners) - 1; i >= 0; --i) {
            NetworkListener listener = mNetworkListeners.get(i);
            listener.onNetworkStateChanged(isNetAvailable);
        }
    }

    /**
     * Registration is queued, so the listener is not yet in the list when this method returns.
     */
    public void postAddListener(final NetworkListener listener) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                addNetworkListenerSync(listener);
            }
        });
    }

    public void postRemoveAddListener(final NetworkListener listener) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                removeNetworkListenerSync(listener);
            }
        });
    }

    /**
     * Both the state update and the notification run inside the posted runnable, not on the
     * caller's thread of this call.
     */
    public void postNetChanged(final boolean isNetAvailable, final NetworkInfo networkInfo) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                dispatchNetworkChangedEventSync(isNetAvailable, networkInfo);
            }
        });
    }
}
