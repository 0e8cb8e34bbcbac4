/*
 * Lazily created process-wide holder for one ExecutorThreadPool built with argument 1; callers
 * submit Runnables to it, and shutDown calls shutdownNow on that pool.
 */
package jd.dd.waiter.ui.task;

import jd.dd.waiter.util.worktask.ExecutorThreadPool;

public class CommonExecutor {
    private static CommonExecutor ourInstance;

    public static CommonExecutor instance() {

        // The lock is taken only while no instance exists yet.
        if (ourInstance == null) {
            synchronized (CommonExecutor.class) {
                if (ourInstance == null) {
                    ourInstance = new CommonExecutor();
                }
            }
        }
        return ourInstance;
    }

    private CommonExecutor() {
    }

    private ExecutorThreadPool mPool = new ExecutorThreadPool(1);

    public void submit(Runnable run) {
        mPool.execute(run);
    }

    public void shutDown() {
        mPool.shutdownNow();
    }
}
