/*
 * Runs submitted tasks one at a time on a single-thread executor that is created on first use, and
 * keeps the Future of the most recent submission in a shared static field. isThreadEnd reports
 * only on that Future, and waitThreadEnd just sleeps for THREAD_SLEEP_TIME. cancelTask cancels the
 * Future, shuts the executor down and nulls it, so the next execute builds a fresh executor.
 */
package jd.dd.waiter.ui.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * 单线程池执行task的工具类
 *
 */
public class SingleThreadPoolUtil {
	/**
	 * @see Future
	 */
	public static Future<?> mFuture = null;

	/**
	 * 默认等待1s
	 */
	public static final int THREAD_SLEEP_TIME = 1000;

	private static ExecutorService executor = null;

	/**
	 * 执行相关任务<br/>
	 * 注意：如果当前线程池中存在一个任务在运行，那么调用该方法后，会等待该任务执行完成后才会执行<br/>
	 * 注意：仅仅是这个线程池，像常规为了防止ANR而使用的AsyncTask等，不会受其影响，依旧可以认为新线程中运行的。
	 * 
	 * @see Executors#newSingleThreadExecutor()
	 * @param runnable
	 *            相关任务
	 */
	public static void execute(Runnable runnable) {
		if (executor == null) {
			executor = Executors.newSingleThreadExecutor();
		}
		if (runnable != null) {
			// Each submit replaces mFuture, so isThreadEnd and cancelTask see only the latest task
			// and not earlier ones still queued behind it.
			mFuture = executor.submit(runnable);
		}
	}

	/**
	 * 任务是否完成
	 * 
	 * @see Future#isDone()
	 */
	public static boolean isThreadEnd() {
		if (mFuture == null) {
			return true;
		}
		return mFuture.isDone();

	}

	/**
	 * 等待一段时间，不检查任务是否结束
	 * 
	 * @see #THREAD_SLEEP_TIME
	 */
	public static void waitThreadEnd() {
		try {
			Thread.sleep(THREAD_SLEEP_TIME);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 取消任务<br/>
	 * 注意：调用该方法后会将所有任务全部取消，不仅仅只有正在执行的任务<br/>
	 * 若不希望方法自动终止所有正、副线程，请不要随意使用该方法<br/>
	 * 
	 * @param mayInterruptIfRunning
	 *            是否能够中断
	 */
	public static void cancelTask(boolean mayInterruptIfRunning) {
		if (mFuture != null) {
			mFuture.cancel(mayInterruptIfRunning);
		}

		if (executor != null) {
			executor.shutdown();
			
			// shutdown still lets queued tasks run. If the executor has not terminated right after
			// that call, shutdownNow drops the queued tasks and interrupts the running one.
			if(!executor.isTerminated()){
				executor.shutdownNow();
			}
		}

		executor = null;
	}
}
