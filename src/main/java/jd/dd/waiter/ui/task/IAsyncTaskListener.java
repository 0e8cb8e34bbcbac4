/*
 * Callback receiving a finished BaseAsyncTask, its id and its untyped result.
 */
package jd.dd.waiter.ui.task;

public interface IAsyncTaskListener {
    void onAsyncTaskResult(BaseAsyncTask task, int taskId, Object result);
}
