/*
 * Runs the Callable in loadInBackground and keeps its last result. A restarted loader hands back
 * the cached value at once, and runs the task again only if content changed or nothing has been
 * loaded yet.
 */
package jd.dd.waiter.ui.util;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import java.util.concurrent.Callable;

import jd.dd.waiter.util.LogUtils;

/**
 * A loader that runs one task off the main thread and delivers what it returns; a task that
 * throws delivers null.
 */
public class TaskLoader<T> extends AsyncTaskLoader<T> {

    private static final String TAG = TaskLoader.class.getSimpleName();

    private final Callable<? extends T> mTask;
    private T mResult;
    private boolean mHasResult;

    public TaskLoader(Context context, Callable<? extends T> task) {
        super(context);
        mTask = task;
    }

    @Override
    public T loadInBackground() {
        try {
            return mTask.call();
        } catch (Exception e) {
            // The failure is logged and null is delivered; null still counts as a result, so the
            // task is not retried on the next start.
            LogUtils.e(TAG, "task failed", e);
            return null;
        }
    }

    @Override
    public void deliverResult(T data) {
        // A result that arrives after reset is dropped.
        if (isReset()) {
            return;
        }
        mResult = data;
        mHasResult = true;
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStartLoading() {
        if (mHasResult) {
            deliverResult(mResult);
        }
        if (takeContentChanged() || !mHasResult) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        // Forgetting the cache makes the next start run the task again.
        mResult = null;
        mHasResult = false;
    }
}
