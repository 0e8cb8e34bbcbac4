/*
 * Keeps a single lazily created instance that runs HTTP work on a fixed pool of
 * FIX_THREAD_POOL_COUNT threads. The pool is created on the first execute. clearInstance shuts
 * down the pool and drops the instance, so the next getInstance builds a fresh one. If the pool
 * rejects a task, it is replaced and the task is submitted once more.
 */
package jd.dd.seller.http;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

/**
 * 网络连接线程池
 */
public class HttpTaskExecutor
{

    private static HttpTaskExecutor mInstance;
    private ExecutorService mExecThreadTool;

    /**
     * Read only when a pool is created, so changing it affects later pools, not the current one.
     */
    public static int FIX_THREAD_POOL_COUNT = 3;

    public synchronized static HttpTaskExecutor getInstance()
    {
        if (mInstance == null)
        {
            mInstance = new HttpTaskExecutor();
        }
        return mInstance;
    }

    public void clearInstance()
    {
        if (mExecThreadTool != null)
        {
            // shutdownNow interrupts running tasks, and the queued tasks it returns are discarded.
            mExecThreadTool.shutdownNow();
        }
        mExecThreadTool = null;
        mInstance = null;
    }

    public void execute(Runnable command)
    {
        // Rejects null before any pool is created.
        if (command == null)
        {
            throw new NullPointerException();
        }

        if (mExecThreadTool == null)
        {
            mExecThreadTool = Executors.newFixedThreadPool(FIX_THREAD_POOL_COUNT);
        }

        try
        {
            mExecThreadTool.execute(command);
        }
        catch (RejectedExecutionException e1)
        {
            // rejected: recreate the pool and retry once
            mExecThreadTool = null;
            // A rejected submit, such as after a shutdown, gets a fresh pool. A second rejection
            // is rethrown to the caller.
            mExecThreadTool = Executors.newFixedThreadPool(FIX_THREAD_POOL_COUNT);

            try
            {
                mExecThreadTool.execute(command);
            }
            catch (RejectedExecutionException e2)
            {
                throw e2;
            }
        }
    }

}
