/*
 * Supplies Fresco's bitmap memory cache limits, sized from the per-app heap class that
 * ActivityManager reports; each get() call recomputes the size from it.
 */
package qsbk.app.image;

import android.app.ActivityManager;

import com.facebook.common.internal.Supplier;
import com.facebook.common.util.ByteConstants;
import com.facebook.imagepipeline.cache.MemoryCacheParams;

/**
 * Memory cache limits from the app's memory class: a quarter of it (an eighth on small heaps).
 */
public class PostLollipopBitmapMemoryCacheParamsSupplier implements Supplier<MemoryCacheParams> {

    private static final int MAX_CACHE_ENTRIES = 256;
    private static final int MAX_EVICTION_QUEUE_ENTRIES = Integer.MAX_VALUE;
    private static final int MAX_CACHE_ENTRY_SIZE = Integer.MAX_VALUE;

    private final ActivityManager mActivityManager;

    public PostLollipopBitmapMemoryCacheParamsSupplier(ActivityManager activityManager) {
        mActivityManager = activityManager;
    }

    @Override
    public MemoryCacheParams get() {
        int size = getMaxCacheSize();
        // One byte size caps both the cache and its eviction queue, the cache holds at most 256
        // entries, and the eviction queue's entry count and the size of a single entry are left
        // unbounded.
        return new MemoryCacheParams(size, MAX_CACHE_ENTRIES, size, MAX_EVICTION_QUEUE_ENTRIES, MAX_CACHE_ENTRY_SIZE);
    }

    private int getMaxCacheSize() {
        int maxMemory = Math.min(mActivityManager.getMemoryClass() * ByteConstants.MB, Integer.MAX_VALUE);
        // Example: a 48 MB memory class gives 48 MB / 8 = 6 MB, while a 256 MB class gives 256 MB
        // / 4 = 64 MB.
        if (maxMemory < 64 * ByteConstants.MB) {
            return maxMemory / 8;
        }
        return maxMemory / 4;
    }
}
