// Stand-in for ExoPlayer 2.10's CacheUtil (gone from the served 2.14.2): caching runs through 2.14.2's CacheWriter.
package com.google.android.exoplayer2.upstream.cache;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

public final class CacheUtil {

    public interface ProgressListener {
        void onProgress(long requestLength, long bytesCached, long newBytesCached);
    }

    public static final CacheKeyFactory DEFAULT_CACHE_KEY_FACTORY = CacheKeyFactory.DEFAULT;

    private CacheUtil() {
    }

    /** Caches the data of dataSpec; throws InterruptedException when isCanceled is already set. */
    public static void cache(DataSpec dataSpec, Cache cache, CacheKeyFactory cacheKeyFactory, DataSource upstream,
                             final ProgressListener progressListener, AtomicBoolean isCanceled)
            throws IOException, InterruptedException {
        // The flag is read only here, so setting it while CacheWriter runs does not stop the copy,
        // unlike 2.10, whose cache loop checked it again between reads.
        if (isCanceled != null && isCanceled.get()) {
            throw new InterruptedException();
        }
        CacheDataSource dataSource = upstream instanceof CacheDataSource
                ? (CacheDataSource) upstream
                : new CacheDataSource(cache, upstream, 0);
        if (cacheKeyFactory != null && dataSpec.key == null) {
            dataSpec = dataSpec.buildUpon().setKey(cacheKeyFactory.buildCacheKey(dataSpec)).build();
        }
        // As 2.10 did, a request past the end of a resource of known length caches only what it has.
        long contentLength = ContentMetadata.getContentLength(dataSource.getCache().getContentMetadata(dataSource.getCacheKeyFactory().buildCacheKey(dataSpec)));
        if (contentLength != C.LENGTH_UNSET && dataSpec.length != C.LENGTH_UNSET && dataSpec.position + dataSpec.length > contentLength) {
            dataSpec = dataSpec.buildUpon().setLength(Math.max(0, contentLength - dataSpec.position)).build();
        }
        CacheWriter.ProgressListener listener = progressListener == null ? null : new CacheWriter.ProgressListener() {
            @Override
            public void onProgress(long requestLength, long bytesCached, long newBytesCached) {
                progressListener.onProgress(requestLength, bytesCached, newBytesCached);
            }
        };
        new CacheWriter(dataSource, dataSpec, null, listener).cache();
    }
}
