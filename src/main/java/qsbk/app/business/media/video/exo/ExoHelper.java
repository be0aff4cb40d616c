/*
 * Builds and shares the ExoPlayer data pipeline: media sources read through a disk cache in the
 * app cache directory, with an OkHttp upstream behind it. The factories and the cache are created
 * lazily on first use and kept in static fields for the life of the process, so playback and
 * background pre-caching share one cache. Callers create media sources with createDataSource and
 * start background downloads with preCache or preCachePart.
 */
package qsbk.app.business.media.video.exo;

import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSourceFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.FileDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.cache.CacheDataSinkFactory;
import com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.CacheUtil;
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.google.android.exoplayer2.util.Util;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

import qsbk.app.QsbkApp;
import qsbk.app.business.media.video.cache.VideoCacheHelper;
import qsbk.app.utils.CustomHttpClient;
import qsbk.app.utils.SchedulerUtils;
import qsbk.app.utils.StorageUtils;

public class ExoHelper {

    private static OkHttpDataSourceFactory okHttpDataSourceFactory;
    /**
     * Class to create MediaSources from URIs
     */
    private static ExtractorMediaSource.Factory mediaSourceFactory;
    private static DefaultDataSourceFactory upstreamFactory;
    private static SimpleCache downloadCache;
    private final static String DOWNLOAD_CONTENT_DIRECTORY = "video_cache";
    private static AtomicBoolean lastCacheSwitch;
    /**
     * Total cache limit, 150 MiB; the least recently used content is evicted once it is exceeded.
     */
    private static final long MAX_VIDEO_SIZE = 150 * 1024 * 1024;
    /**
     * Largest single cache file, 5 MiB; the sink splits longer downloads into several files of at
     * most this size.
     */
    private static final int MAX_SIZE_PER_FILE =  5 * 1024 * 1024;

    private static final String BRAND_LEECO = "LeEco";


    /**
     * The extractor factory is built once, so every media source reads through the same cached
     * data source factory.
     */
    public static MediaSource createDataSource(Uri uri){
        if (mediaSourceFactory == null) {
            mediaSourceFactory = new ExtractorMediaSource.Factory(buildDataSourceFactory());
        }
        return  mediaSourceFactory.createMediaSource(uri);
    }

    public static String getUserAgent() {
        return Util.getUserAgent(QsbkApp.getInstance(), "qsbk.app");
    }

    public static HttpDataSource.Factory buildHttpDataSourceFactory() {
        if (okHttpDataSourceFactory == null) {
            okHttpDataSourceFactory = new OkHttpDataSourceFactory(CustomHttpClient.getPlayerHttpClient(), getUserAgent());
        }
        return okHttpDataSourceFactory;
    }

    /**
     * Synchronized because playback and the background pre-cache task can both ask for the cache,
     * and they must share one SimpleCache over the same directory.
     */
    private static synchronized Cache getDownloadCache() {
        if (downloadCache == null) {
            downloadCache = new SimpleCache(getDownloadDirectory(), new LeastRecentlyUsedCacheEvictor(MAX_VIDEO_SIZE));
        }
        return downloadCache;
    }

    /** Returns a directory where media content is saved. */
    private static File getDownloadDirectory() {
        return new File(StorageUtils.getCacheDirectory(QsbkApp.getInstance()), DOWNLOAD_CONTENT_DIRECTORY);
    }

    public static DataSource.Factory buildDataSourceFactory() {
        return buildReadOnlyCacheDataSource(buildUpstreamFactory(), getDownloadCache());
    }

    /**
     * HTTP(S) goes through the OkHttp factory, while DefaultDataSourceFactory also serves local
     * file, asset and content URIs.
     */
    public static DataSource.Factory buildUpstreamFactory() {
        if (upstreamFactory == null) {
            upstreamFactory = new DefaultDataSourceFactory(QsbkApp.getInstance(), buildHttpDataSourceFactory());
        }
        return upstreamFactory;
    }

    private static CacheDataSourceFactory buildReadOnlyCacheDataSource(
            DataSource.Factory upstreamFactory, Cache cache) {
        // Reads are served from the cache, misses are fetched upstream and written back through
        // the sink, and cache files are read with a FileDataSource.
        return new CacheDataSourceFactory(
                cache,
                upstreamFactory,
                new FileDataSourceFactory(),
                /* cacheWriteDataSinkFactory= */new CacheDataSinkFactory(cache, MAX_SIZE_PER_FILE),
                2,
                null);
    }

    public static void preCache(final String url) {
        // Integer.MAX_VALUE as the length asks for up to about 2 GiB, in practice the whole video,
        // still bounded by the 150 MiB eviction limit.
        preCachePart(url, Integer.MAX_VALUE);
    }

    public static void preCachePart(final String url, final int bytesToCache) {
        preCachePartInternal(url, bytesToCache);
    }

    private static void preCachePartInternal(final String url, final int bytesToCache) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // The download runs off the caller's thread, and failures are only printed, so callers get
        // no result or error.
        SchedulerUtils.runInComputeThread(() -> {
            try {
                if (lastCacheSwitch != null) {
                    lastCacheSwitch.set(false);
                    lastCacheSwitch = new AtomicBoolean(true);
                }
                // A non-positive byte count falls back to DEFAULT_VIDEO_CACHE_SIZE:
                // preCachePart(url, 0) caches bytes 0 to 1,048,575, while preCachePart(url,
                // 300000) caches the first 300,000 bytes. Ranges already in the cache are not
                // downloaded again.
                CacheUtil.cache(bytesToCache > 0 ? new DataSpec(Uri.parse(url), 0, bytesToCache, null) : new DataSpec(Uri.parse(url), 0, VideoCacheHelper.DEFAULT_VIDEO_CACHE_SIZE, null),
                        getDownloadCache(),
                        CacheUtil.DEFAULT_CACHE_KEY_FACTORY,
                        buildDataSourceFactory().createDataSource(),
                        null,
                        lastCacheSwitch);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

    }

    public static boolean isDeviceCanNotSmoothSwitchPlayer() {
        // True on Android versions below 6.0 (API 23) or on devices whose brand string is exactly
        // LeEco.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || BRAND_LEECO.equals(Build.BRAND);
    }
}
