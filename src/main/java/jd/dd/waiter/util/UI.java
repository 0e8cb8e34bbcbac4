/*
 * Main-thread helpers: a lazily created Handler bound to the main Looper, thread checks, a
 * synchronous call-on-main-thread, bitmap recycling and unchecked findViewById casts.
 */
package jd.dd.waiter.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public class UI {

    private static Handler shared_handler = null;

    public static Handler getHandler() {
        // unsynchronized lazy init; a race only creates an extra handler
        if (shared_handler == null) {
            shared_handler = new Handler(Looper.getMainLooper());
        }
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

    /**
     * Null and already recycled bitmaps are ignored; the bitmap must not be drawn after this call.
     */
    public static void recycleBitmap(Bitmap bm) {
        if (bm == null || bm.isRecycled()) {
            return;
        }
        bm.recycle();
    }

    /////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////// template methods /////////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////////////////////////
    public static <T> T callInMainThread(Callable<T> call) throws Exception {
        T result;
        if (isMainThread()) {
            result = call.call();
        } else {
            FutureTask<T> task = new FutureTask<T>(call);
            getHandler().post(task);
            result = task.get();
        }
        return result;
    }

    /**
     * The cast is unchecked: a wrong T fails with ClassCastException where the result is assigned,
     * and a null root throws NullPointerException.
     */
    public static <T> T findViewById(View root, final int viewId) {
        return (T) root.findViewById(viewId);
    }

    public static <T> T findViewById(Activity root, final int viewId) {
        return (T) root.findViewById(viewId);
    }

    /**
     * Returns null, not an empty list, when no ids are given; each lookup result is passed to
     * CollectionUtils.append in id order.
     */
    public static List<View> findViewByIds(View root, int... viewIds) {
        List<View> views = null;
        if (viewIds != null && viewIds.length != 0) {
            views = new ArrayList<View>();
            for (int viewId : viewIds) {
                View view = findViewById(root, viewId);
                CollectionUtils.append(views, view);
            }
        }
        return views;
    }
}
