/*
 * Fresco ExecutorSupplier whose only working executor is a background-priority decode pool. The
 * other four executor methods return null, and FrameAnimationFactory reads only forDecode.
 */
package qsbk.app.core.widget;

import android.os.Process;

import com.facebook.imagepipeline.core.ExecutorSupplier;
import com.facebook.imagepipeline.core.PriorityThreadFactory;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class FrameAnimationExecutorSupplier implements ExecutorSupplier {

    private final ExecutorService mDecodeExecutor;

    public FrameAnimationExecutorSupplier() {
        // At least four core threads even on smaller devices; e.g. 8 CPUs give 8 core threads and
        // a maximum of 200.
        int numCpus = Math.max(4, Runtime.getRuntime().availableProcessors());
        int numLightThreads = numCpus;
        int numHeavyThreads = numCpus * 25;
        long keepAliveSeconds = 30;

        // Threads above the core count exit after 30 idle seconds; new threads run at background
        // priority and are named from FrescoDecodeExecutor.
        mDecodeExecutor = new ThreadPoolExecutor(
                numLightThreads,
                numHeavyThreads,
                keepAliveSeconds,
                TimeUnit.SECONDS,
                new LinkedBlockingDeque<Runnable>(),
                new PriorityThreadFactory(Process.THREAD_PRIORITY_BACKGROUND, "FrescoDecodeExecutor", true),
                new ThreadPoolExecutor.DiscardOldestPolicy());
    }

    @Override
    public ExecutorService forDecode() {
        return mDecodeExecutor;
    }

    @Override
    public Executor forBackgroundTasks() {
        return null;
    }

    @Override
    public Executor forLightweightBackgroundTasks() {
        return null;
    }

    @Override
    public Executor forLocalStorageRead() {
        return null;
    }

    @Override
    public Executor forLocalStorageWrite() {
        return null;
    }
}
