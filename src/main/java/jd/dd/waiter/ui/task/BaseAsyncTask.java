/*
 * AsyncTask base that carries an integer id and, once the task finishes, hands itself, that id and
 * the result to an optional IAsyncTaskListener.
 */
package jd.dd.waiter.ui.task;

import android.os.AsyncTask;

public abstract class BaseAsyncTask<E, T> extends AsyncTask<E, Void, T> {

    private IAsyncTaskListener mListener;
    private int taskId;

    public void setListener(IAsyncTaskListener listener) {
        mListener = listener;
    }

    public void setTaskId(int id) {
        taskId = id;
    }

    public int getTaskId() {
        return taskId;
    }

    @Override
    protected void onPostExecute(T result) {
        super.onPostExecute(result);
        // Without a listener the result is simply dropped.
        if (null != mListener) {
            mListener.onAsyncTaskResult(this, getTaskId(), result);
        }
    }
}
