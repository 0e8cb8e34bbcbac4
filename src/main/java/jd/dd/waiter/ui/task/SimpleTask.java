/*
 * Runnable that computes a result for a numeric task id, first through SimpleTaskFactory.taskAtID
 * and then, when that returns null, through the overridable doTaskAsync. It posts the result to
 * the listener via App.runDelay with zero delay. The listener is held weakly, so a collected
 * listener gets no callback.
 */
package jd.dd.waiter.ui.task;

import java.lang.ref.WeakReference;

import jd.dd.waiter.App;

public class SimpleTask implements Runnable {
    private WeakReference<ISimpleTask> mRef;
    private int mTaskId;
    private Object args;

    /**
     * Must be set before run for the factory to receive the arguments.
     */
    public void setArgs(Object args) {
        this.args = args;
    }

    public SimpleTask(int taskID, ISimpleTask task) {
        mRef = new WeakReference<ISimpleTask>(task);
        mTaskId = taskID;
    }

    protected Object doTaskAsync() {
        return null;
    }

    @Override
    public void run() {
        Object ret = SimpleTaskFactory.taskAtID(mTaskId, args);
        if (ret == null) ret = doTaskAsync();
        final Object finalRet = ret;
        App.runDelay(new Runnable() {
            @Override
            public void run() {
                deliverToUI(finalRet);
            }
        }, 0L);
    }

    private void deliverToUI(Object ret) {
        if (mRef != null) {
            ISimpleTask task = mRef.get();
            if (task != null) {
                task.onSimpleTaskFinish(mTaskId, ret);
            }
        }
    }
}
