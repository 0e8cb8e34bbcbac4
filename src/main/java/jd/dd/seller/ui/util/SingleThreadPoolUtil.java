/*
 * Runs submitted tasks one at a time on a lazily created single-thread executor held in static
 * state. Only the latest task's Future is kept, so isThreadEnd reports on that task alone.
 * cancelTask cancels it, shuts the executor down and drops it, so the next execute builds a fresh
 * one.
 */
package jd.dd.seller.ui.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class SingleThreadPoolUtil
{
    private static ExecutorService executor = null;
    public static Future<?> mFuture = null;
    
    public final static int THREAD_SLEEP_TIME = 1000;
    
    /**
     * 将接口放在线程池中运行
     */
    public static void execute(Runnable runnalbe)
    {
        if(executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        if(runnalbe != null) {
            // Overwrites any earlier Future; earlier tasks still run in submission order.
            mFuture = executor.submit(runnalbe);
        }
    }
    
    /**
     * 检查线城池中任务是否结束
     */
    public static boolean isThreadEnd()
    {
        if(mFuture == null) {
            return true;
        }
        return mFuture.isDone();
    }
    
    /**
     * 休眠一段固定时间
     */
    public static void waitThreadEnd()
    {
        try
        {
            Thread.sleep(THREAD_SLEEP_TIME);
        }
        catch (InterruptedException e)
        {
            e.printStackTrace(); 
        }
    }
    
    /**
     * 取消线程池
     */
    public static void cancelTask(boolean force) {
        
        // 停止线程
        if(mFuture != null) {
            // With force true a running task is interrupted; with false only a task that has not
            // started is stopped.
            mFuture.cancel(force);
        }
        
        // 停止线程池
        if(executor != null) {
          executor.shutdown();
          // Tasks still queued or running after shutdown() are stopped by shutdownNow().
          if(!executor.isTerminated()) {
              executor.shutdownNow();
          }
      }
      executor = null;
    }
}
