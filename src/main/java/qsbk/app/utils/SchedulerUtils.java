/*
 * Hands a Runnable to one of the RxJava schedulers through scheduleDirect, either at once or after
 * a delay in milliseconds. Every method returns the Disposable from the scheduler, and disposing
 * it cancels a task that has not yet run.
 */
package qsbk.app.utils;

import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class SchedulerUtils {

    /**
     * The IO scheduler draws on a pool that grows as needed, which suits tasks that block.
     */
    public static Disposable runInIOThread(Runnable runnable) {
        Scheduler scheduler = Schedulers.io();
        return scheduler.scheduleDirect(runnable);
    }

    /**
     * A delay of 500 schedules the task half a second after the call.
     */
    public static Disposable runInIOThreadDelay(Runnable runnable, long delayMs) {
        Scheduler scheduler = Schedulers.io();
        return scheduler.scheduleDirect(runnable, delayMs, TimeUnit.MILLISECONDS);
    }

    public static Disposable runInComputeThread(Runnable runnable) {
        // The task goes to the IO scheduler, not the computation scheduler that the delayed
        // variant below uses.
        return runInIOThread(runnable);
    }

    public static Disposable runInComputeThreadDelay(Runnable runnable, long delayMs) {
        Scheduler scheduler = Schedulers.computation();
        return scheduler.scheduleDirect(runnable, delayMs, TimeUnit.MILLISECONDS);
    }

    public static Disposable runInNewThread(Runnable runnable) {
        // Starts a fresh thread for each task.
        Scheduler scheduler = Schedulers.newThread();
        return scheduler.scheduleDirect(runnable);
    }

    public static Disposable runInNewThreadDelay(Runnable runnable, long delayMs) {
        Scheduler scheduler = Schedulers.newThread();
        return scheduler.scheduleDirect(runnable, delayMs, TimeUnit.MILLISECONDS);
    }

    public static Disposable runInMain(Runnable runnable) {
        // Posts the task to the Android main looper, so it runs after the current main-thread work
        // finishes.
        Scheduler scheduler = AndroidSchedulers.mainThread();
        return scheduler.scheduleDirect(runnable);
    }

    public static Disposable runInMainDelay(Runnable runnable, long delayMs) {
        Scheduler scheduler = AndroidSchedulers.mainThread();
        return scheduler.scheduleDirect(runnable, delayMs, TimeUnit.MILLISECONDS);
    }

    public static Disposable runInSingle(Runnable runnable) {
        // All tasks share one thread and run one at a time in the order they were submitted.
        Scheduler scheduler = Schedulers.single();
        return scheduler.scheduleDirect(runnable);
    }

    public static Disposable runInSingleDelay(Runnable runnable, long delayMs) {
        Scheduler scheduler = Schedulers.single();
        return scheduler.scheduleDirect(runnable, delayMs, TimeUnit.MILLISECONDS);
    }


}
