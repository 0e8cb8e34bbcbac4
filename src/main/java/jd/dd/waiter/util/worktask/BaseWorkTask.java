/*
 * Base for background jobs whose results are delivered on the main thread. A subclass implements
 * startWorkById and hands work to execute, which runs it on a single-thread executor when the task
 * was built with a count of 1, and on an ExecutorThreadPool in every other case. When the work is
 * done, TaskFinish or TaskDelayFinish wraps the results in a Message and posts it to a Handler
 * bound to the main Looper, which passes the id and the list to the listener. shutDown drops the
 * listener first, so a result still in the queue is not delivered after that.
 */
package jd.dd.waiter.util.worktask;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * ＠name: BaseWorkTask
 * ＠description：耗时任务线程池基础类 有抽象方法startWorkById（）去拿数据
 *  结果通过主线程handler回调给BaseWorkInterface
 */
public abstract class BaseWorkTask {
    private ExecutorThreadPool mExecutorThreadPool;

    private ExecutorService mSingleThreadTool;

    /**
     * Pool size used by the two-argument constructor.
     */
    private final int THREADCOUNT = 3;

    protected Context mContext = null;

    protected BaseWorkInterface mListener = null;

    public BaseWorkTask(Context context, BaseWorkInterface listener) {
        mContext = context;
        mListener = listener;
        mExecutorThreadPool = new ExecutorThreadPool(THREADCOUNT);
    }

    public BaseWorkTask(Context context, BaseWorkInterface listener, int threadCount){
        mContext = context;
        mListener = listener;
        // Zero or a negative count fails at construction, before any executor exists.
        if (threadCount <= 0) {
            throw new NullPointerException("thread count must be bigger than 0");
        } else if (1 == threadCount) {
            // Only one of the two executor fields is set, and execute picks whichever one is
            // non-null.
            mSingleThreadTool = Executors.newSingleThreadExecutor();
        } else {
            mExecutorThreadPool = new ExecutorThreadPool(threadCount);
        }
    }


    @SuppressWarnings("static-access")
    public void execute(Runnable run) {
        // A task built with a count of 1 uses the single-thread executor; every other constructor
        // path uses the pool.
        if (mSingleThreadTool != null) {
            mSingleThreadTool.execute(run);
        } else {
            mExecutorThreadPool.execute(run);
        }
    }

    public void shutDown() {
        // Clearing the listener before stopping the executors lets handleMessage drop any result
        // that is already queued on the main thread.
        mListener = null;

        if (mExecutorThreadPool != null) {
            mExecutorThreadPool.shutdownNow();
            mExecutorThreadPool = null;
        }

        if (mSingleThreadTool != null) {
            mSingleThreadTool.shutdownNow();
            mSingleThreadTool = null;
        }
    }


    /**
     * Handler去处理UI刷新操作
     */
    Handler mHandler = new Handler(Looper.getMainLooper()) {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A null listener, which is the case after shutDown, makes the message a no-op.
            if(mListener != null) {
                mListener.onTaskFinish(msg.what, (ArrayList<Object>) msg.obj);
            }
        }
    };

    /**
     * 任务执行结束 发出更新UI的消息
     *
     * @param id      消息的ID
     * @param objects 需要传送的参数
     */
    protected void TaskFinish(int id, Object... objects) {
        ArrayList<Object> objectList = null;
        // A call with no extra arguments, or with a null array, sends a null list; for example,
        // TaskFinish(5, "a", 2) delivers onTaskFinish(5, ["a", 2]) on the main thread, while
        // TaskFinish(5) delivers onTaskFinish(5, null).
        if (objects != null && objects.length > 0) {
            objectList = new ArrayList<Object>();
            for (Object object : objects) {
                objectList.add(object);
            }
        }
        Message message = new Message();
        message.what = id;
        message.obj = objectList;
        // sendMessage can be called from a worker thread; the Handler runs handleMessage later on
        // the main thread.
        mHandler.sendMessage(message);
    }

    /**
     * 任务执行结束 发出更新UI的消息
     *
     * @param id      消息的ID
     * @param objects 需要传送的参数
     */
    protected void TaskFinish(int id, ArrayList<Object> objects) {
        Message message = new Message();
        message.what = id;
        message.obj = objects;
        mHandler.sendMessage(message);
    }

    /**
     * 任务延时执行结束 发出更新UI的消息
     *
     * @param id          消息的ID
     * @param delayMillis 延时时间
     * @param objects     需要传送的参数
     */
    protected void TaskDelayFinish(int id, long delayMillis, Object... objects) {
        ArrayList<Object> objectList = null;
        if (objects != null && objects.length > 0) {
            objectList = new ArrayList<Object>();
            for (Object object : objects) {
                objectList.add(object);
            }
        }
        Message message = new Message();
        message.what = id;
        message.obj = objectList;
        // The delay is counted from this call; shutDown clears the listener but does not remove
        // the delayed message, so it is still handled and then ignored.
        mHandler.sendMessageDelayed(message, delayMillis);
    }

    /**
     * 任务延时执行结束 发出更新UI的消息
     *
     * @param id          消息的ID
     * @param delayMillis 延时时间
     * @param objects     需要传送的参数
     */
    protected void TaskDelayFinish(int id, long delayMillis, ArrayList<Object> objects) {
        Message message = new Message();
        message.what = id;
        message.obj = objects;
        mHandler.sendMessageDelayed(message, delayMillis);
    }

    /**
     * 通过ID启用对应的任务
     *
     * @param id      任务ID
     * @param objects 需要传送的参数
     */
    public abstract void startWorkById(int id, Object... objects);

    /**
     * 耗时任务线程回调接口
     */
    public interface BaseWorkInterface {
        /**
         * Called on the main thread with the id passed to TaskFinish and the list of results,
         * which may be null.
         */
        void onTaskFinish(int id, ArrayList<Object> objects);
    }
}
