/*
 * Queues Task objects on one background thread and posts each outcome to the main looper. A task's
 * proccess result goes to success, and any Throwable it raises goes to fail, both on the main
 * thread.
 */
package qsbk.app.utils.image.issue;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import qsbk.app.common.exception.CytatroException;

/**
 * Runs tasks one at a time on a background thread; their results are handed back on the main thread.
 */
public class TaskExecutor {

    public interface Task {
        Object proccess() throws CytatroException;

        void success(Object result);

        void fail(Throwable e);
    }

    private static TaskExecutor sInstance;

    /**
     * One worker thread, so tasks never overlap and run in the order they were added.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public static synchronized TaskExecutor getInstance() {
        if (sInstance == null) {
            sInstance = new TaskExecutor();
        }
        return sInstance;
    }

    public void addTask(final Task task) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final Object result = task.proccess();
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Exceptions thrown by success or fail are raised on the main thread
                            // and are not caught here.
                            task.success(result);
                        }
                    });
                } catch (final Throwable e) {
                    // Catching Throwable also sends runtime exceptions and errors to fail instead
                    // of letting them escape the executor.
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            task.fail(e);
                        }
                    });
                }
            }
        });
    }
}
