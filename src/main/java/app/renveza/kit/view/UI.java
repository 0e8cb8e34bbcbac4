/*
 * Main-thread helpers: a shared main-looper Handler, thread checks, running a Callable on the main
 * thread and waiting for its result, null-tolerant bitmap recycling, and findViewById lookups
 * whose type comes from the caller's assignment.
 */
package app.renveza.kit.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import app.renveza.kit.collections.CollectionUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public class UI {

    /**
     * handle for UI
     */
    private static Handler shared_handler = new Handler(Looper.getMainLooper());

    public static Handler getHandler() {
        return shared_handler;
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static void assertInMainThread() {
        if (!isMainThread()) {
            throw new RuntimeException("Main thread assertion failed");
        }
    }

    public static void recycleBitmap(Bitmap bm) {
        if ((bm != null) && !bm.isRecycled()) {
            bm.recycle();
        }
    }

    /**
     * Invoke the callable in the Main Thread
     */
    public static <T> T callInMainThread(Callable<T> callable) throws Exception {
        T result;
        // On the main thread the callable runs inline; posting and then blocking on get() would
        // wait for a task queued behind the current one.
        if (isMainThread()) {
            result = callable.call();
        } else {
            FutureTask<T> futureTask = new FutureTask<T>(callable);
            getHandler().post(futureTask);
            // Blocks until the main thread runs the task; a thrown exception surfaces wrapped in
            // ExecutionException.
            result = futureTask.get();
        }
        return result;
    }

    public static <T> T findViewById(View parent, int id) {
        return (T) parent.findViewById(id);
    }


    public static <T> T findViewById(android.app.Activity activity, int id) {
        return (T) activity.findViewById(id);
    }


    public static List<View> findViewByIds(View parent, int... ids) {
        // Null, not an empty list, when ids is null or empty.
        List<View> result = null;
        if (ids != null && ids.length != 0) {
            result = new ArrayList<>();
            for (int id : ids) {
                View v = (View) findViewById(parent, id);
                CollectionUtils.append(result, v);
            }
        }
        return result;
    }
}
