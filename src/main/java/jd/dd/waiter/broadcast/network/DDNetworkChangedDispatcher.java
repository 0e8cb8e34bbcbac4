/*
 * A lazily created singleton in front of DDNetworkChangeDelivery. Non-null listeners are forwarded
 * to it for adding and removing. triggerNetChangedEvent starts a DDNetworkDiagnoseTask, which
 * reports back to this object through onAsyncTaskResult. That result becomes an availability flag
 * that is posted to the delivery object, which then notifies the listeners. Each new trigger
 * cancels the task still held and starts a fresh one.
 */
package jd.dd.waiter.broadcast.network;

import android.net.NetworkInfo;

import jd.dd.waiter.ui.task.BaseAsyncTask;
import jd.dd.waiter.ui.task.IAsyncTaskListener;
import jd.dd.waiter.ui.util.NetworkListener;

public class DDNetworkChangedDispatcher implements IAsyncTaskListener {
    private static DDNetworkChangedDispatcher ourInstance;

    private DDNetworkChangeDelivery mDeliver = new DDNetworkChangeDelivery();
    private DDNetworkDiagnoseTask mCrtDiagnoseTask;

    public static DDNetworkChangedDispatcher instance() {
        if (ourInstance == null) {
            synchronized (DDNetworkChangedDispatcher.class) {
                if (ourInstance == null) {
                    ourInstance = new DDNetworkChangedDispatcher();
                }
            }
        }
        return ourInstance;
    }

    private DDNetworkChangedDispatcher() {
    }

    public void addNetworkListener(NetworkListener listener) {
        if (listener != null) {
            mDeliver.postAddListener(listener);
        }
    }

    public void triggerNetChangedEvent() {
        // The flag is always true, so any held task is cancelled and dropped. The null check below
        // then always passes, and every call creates and runs a new task.
        final boolean DISABLE_PENDING_TASK = true;// 禁止等待前面的任务完成后才能进行下一次请求
        if (DISABLE_PENDING_TASK) {
            if (mCrtDiagnoseTask != null) {
                mCrtDiagnoseTask.cancel(true);
                mCrtDiagnoseTask = null;
            }
        }
        if (mCrtDiagnoseTask == null) {
            synchronized (DDNetworkChangedDispatcher.class) {
                if (mCrtDiagnoseTask == null) {
                    mCrtDiagnoseTask = new DDNetworkDiagnoseTask();
                    mCrtDiagnoseTask.setListener(this);
                    mCrtDiagnoseTask.execute();
                }
            }
        }
    }

    public void removeNetworkListener(NetworkListener listener) {
        if (listener != null) {
            mDeliver.postRemoveAddListener(listener);
        }
    }

    /**
     * A NetworkInfo result counts as available only if it reports itself connected. Any other
     * result is posted as unavailable with null info, such as the null the task returns when
     * nothing is connected.
     */
    @Override
    public void onAsyncTaskResult(BaseAsyncTask target, int reqId, Object result) {
        boolean isNetAvailable = false;
        NetworkInfo info = null;
        if (result instanceof NetworkInfo) {
            info = (NetworkInfo) result;
            isNetAvailable = info.isConnected();
        }
        mDeliver.postNetChanged(isNetAvailable, info);
    }
}
