/*
 * Runs background tasks on one lazily created fixed-size thread pool held by a process-wide
 * singleton, falling back to a new thread when the pool rejects a task. clearInstance shuts the
 * pool down and drops the singleton, so the next getInstance starts fresh.
 */
package jd.cdyjy.jimcore.core.http;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

public class HttpTaskExecutor {

    private static HttpTaskExecutor mInstance;

    public static synchronized HttpTaskExecutor getInstance() {
        if (mInstance == null) {
            mInstance = new HttpTaskExecutor();
        }
        return mInstance;
    }

    private ExecutorService mExecThreadTool;


    /**
     * Read only when the pool is created, so changing it affects later pools only.
     */
    public static int FIX_THREAD_POOL_COUNT = 10;

    /**
     * 清除实例，并立即关闭线程池
     */
    public void clearInstance() {
        if (mExecThreadTool != null) {
            // shutdownNow interrupts running tasks and discards queued ones.
            mExecThreadTool.shutdownNow();
        }
        mExecThreadTool = null;
        mInstance = null;
    }

    /**
     * 添加任务，在后台线程池中执行
     *
     * @param command
     */
    public void execute(Runnable command) {
        if (command == null) {
            throw new NullPointerException();
        }
        if (mExecThreadTool == null) {
            mExecThreadTool = Executors.newFixedThreadPool(FIX_THREAD_POOL_COUNT);
        }
        try {
            mExecThreadTool.execute(command);
        } catch (RejectedExecutionException e) {
            //如果线程被拒绝，则直接启动临时线程执行
            new Thread(command).start();
        }

    }

}
