/*
 * Wraps a JDK ExecutorService, either a single-thread executor or a fixed pool of 1 to 10 threads,
 * behind execute and shutdownNow. execute refuses a null task, skips submission once the service
 * is shut down, and retries a rejected submission once before dropping it.
 */
package jd.dd.waiter.util.worktask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

/**
 * @name: ExecutorThreadPool<br>
 * @description：耗时任务线程池的基础类<br>
 */
public class ExecutorThreadPool {
    private ExecutorService mExecThreadTool;

    public ExecutorThreadPool() {
        mExecThreadTool = Executors.newSingleThreadExecutor();
    }

    public ExecutorThreadPool(int executorCount) {
        // Any count from 1 to 10 is accepted; anything outside that range throws
        // IllegalArgumentException.
        if (executorCount < 1 || executorCount > 10) {
            throw new IllegalArgumentException(
                    "the executor count must be between 2 - 10");
        }
        mExecThreadTool = Executors.newFixedThreadPool(executorCount);
    }


    public void shutdownNow() {
        if (mExecThreadTool != null) {
            mExecThreadTool.shutdownNow();
        }
        // shutdownNow interrupts running tasks and drops queued ones, and the reference is cleared
        // afterwards.
        mExecThreadTool = null;
    }


    public void execute(Runnable runner) {
        if (runner == null) {
            throw new NullPointerException("the runner is null");
        }
        // Once the service is shut down, tasks are ignored without an exception.
        if (!mExecThreadTool.isShutdown()) {
            try {
                mExecThreadTool.execute(runner);
            } catch (RejectedExecutionException ee) {
                // one retry after a rejected submission
                try {
                    mExecThreadTool.execute(runner);
                } catch (RejectedExecutionException ep) {

                }
            }
        }
    }
}
