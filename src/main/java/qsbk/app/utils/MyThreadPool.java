/*
 * Runs background tasks on one shared cached thread pool, counting and logging each submission. A
 * rejected submission is logged and dropped instead of being thrown to the caller.
 */
package qsbk.app.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

/**
 * 线程池
 *
 */
public class MyThreadPool {

	private static final String TAG = MyThreadPool.class.getSimpleName();

	/**
	 * A cached pool starts new threads on demand and reuses idle ones.
	 */
	private static ExecutorService mPool = Executors.newCachedThreadPool();

	private static int submitCount = 0;

	public static void submit(Runnable task) {
		submitCount++;
		DebugUtil.debug(TAG, "i = " + submitCount + ",task=" + task.toString());
		try {
			mPool.submit(task);
		} catch (RejectedExecutionException e) {
			DebugUtil.debug(TAG, e.toString());
		} catch (NullPointerException e) {
			DebugUtil.debug(TAG, e.toString());
		}
	}
}
