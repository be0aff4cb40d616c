/*
 * Builds the Fresco ImagePipelineConfig. Images are fetched with an OkHttp client whose host
 * lookups go through OkHttpDns and whose TLS settings come from HttpsConnectionUtil, then kept in
 * an image_cache disk cache and decoded as ARGB_8888. A request listener logs network-fetch
 * IOExceptions. When a request fails with one, it reports the issue with the IP and lookup type
 * that OkHttpDns recorded for the host. Memory trimming runs through a static registry created on
 * each build; onTrimMemory forwards to it, and each trim clears the pipeline's memory caches.
 */
package qsbk.app.image;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;

import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.common.disk.NoOpDiskTrimmableRegistry;
import com.facebook.common.internal.Supplier;
import com.facebook.common.memory.MemoryTrimType;
import com.facebook.common.memory.MemoryTrimmable;
import com.facebook.common.memory.MemoryTrimmableRegistry;
import com.facebook.common.util.ByteConstants;
import com.facebook.imagepipeline.cache.MemoryCacheParams;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.listener.BaseRequestListener;
import com.facebook.imagepipeline.listener.RequestListener;
import com.facebook.imagepipeline.request.ImageRequest;

import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import okhttp3.OkHttpClient;

import qsbk.app.QsbkApp;
import qsbk.app.core.utils.LogUtils;
import qsbk.app.utils.HttpsConnectionUtil;
import qsbk.app.utils.UILDiskCacheCleaner;
import qsbk.app.utils.image.issue.DisplayIssueManager;
import qsbk.app.utils.image.issue.Logger;

public class ImagePipelineConfigUtils {

  private static final int MAX_HEAP_SIZE = (int) Runtime.getRuntime().maxMemory();
  public static final String IMAGE_PIPELINE_CACHE_DIR = "image_cache";

  /**
   * Disk cache caps: 100 MB normally, 60 MB when disk space is low, 20 MB when very low.
   */
  private static final int MAX_DISK_CACHE_SIZE = 100 * ByteConstants.MB;
  private static final int MAX_DISK_CACHE_LOW_SIZE = 60 * ByteConstants.MB;
  private static final int MAX_DISK_CACHE_VERYLOW_SIZE = 20 * ByteConstants.MB;
  private static final int MAX_MEMORY_CACHE_SIZE = MAX_HEAP_SIZE / 8;
  /**
   * Replaced on each getDefaultImagePipelineConfig call and read by onTrimMemory; null before the
   * first call.
   */
  private static MyMemoryTrimmableRegistry sMemoryTrimmableRegistry;
  /**
   * Kept in a static field because the registry holds trimmables only weakly; without this strong
   * reference the trimmable could be collected and trims would reach nothing.
   */
  private static MemoryTrimmable sCacheTrimmable;

  public static ImagePipelineConfig getDefaultImagePipelineConfig(final Context context) {
    final MemoryCacheParams bitmapCacheParams =
        new MemoryCacheParams(
            MAX_MEMORY_CACHE_SIZE, // 内存缓存中总图片的最大大小,以字节为单位。
            Integer.MAX_VALUE, // 内存缓存中图片的最大数量。
            MAX_MEMORY_CACHE_SIZE, // 内存缓存中准备清除的总图片的最大大小,以字节为单位。
            Integer.MAX_VALUE, // 内存缓存中准备清除的总图片的最大数量。
            Integer.MAX_VALUE); // 内存缓存中单个图片的最大大小。

    Supplier<MemoryCacheParams> bitmapCacheParamsSupplier =
        new Supplier<MemoryCacheParams>() {
          public MemoryCacheParams get() {
            return bitmapCacheParams;
          }
        };
    // With NoOpDiskTrimmableRegistry the disk cache gets no outside trim requests; its size
    // follows the three caps above.
    DiskCacheConfig config = DiskCacheConfig.newBuilder(context)
        .setBaseDirectoryPath(Environment.getExternalStorageDirectory().getAbsoluteFile())
        .setBaseDirectoryPath(context.getExternalCacheDir())
        .setBaseDirectoryName(IMAGE_PIPELINE_CACHE_DIR)
        .setMaxCacheSize(MAX_DISK_CACHE_SIZE)
        .setMaxCacheSizeOnLowDiskSpace(MAX_DISK_CACHE_LOW_SIZE)
        .setMaxCacheSizeOnVeryLowDiskSpace(MAX_DISK_CACHE_VERYLOW_SIZE)
        .setDiskTrimmableRegistry(NoOpDiskTrimmableRegistry.getInstance())
        .build();

    final Context appContext = context.getApplicationContext();
    // Both overrides catch every Throwable they cause, so a logging or reporting failure never
    // propagates into the pipeline.
    BaseRequestListener requestListener = new BaseRequestListener() {
      @Override
      public void onProducerFinishWithFailure(String requestId, String producerName,
                                              Throwable t, Map<String, String> extraMap) {
        // Only IOExceptions from the network fetch step are logged.
        if ("NetworkFetchProducer".equals(producerName) && t instanceof IOException) {
          try {
            Logger.getInstance().debug(ImagePipelineConfigUtils.class.getSimpleName(), "onProducerFinishWithFailure " + requestId, t.getMessage());
          } catch (Throwable throwable) {
          }
        }
      }

      @Override
      public void onRequestFailure(ImageRequest request, String requestId, Throwable throwable, boolean isPrefetch) {
        if (throwable instanceof IOException) {
          try {
            // Reads what OkHttpDns.lookup stored for this host: type 2 for an HttpDNS IP, 1 for
            // the system resolver. With no record the IP is null and the type -1.
            OkHttpDnsUtil.DnsInfo dnsInfo = OkHttpDnsUtil.getInstance().get(request.getSourceUri().getHost());
            String ip = dnsInfo != null ? dnsInfo.ip : null;
            int type = dnsInfo != null ? dnsInfo.type : -1;

            DisplayIssueManager.getInstance().reportNewIssue(QsbkApp.mContext, request.getSourceUri().toString(), (IOException) throwable, ip, type);
            // Runs after each reported IOException failure, using the application context captured
            // above.
            UILDiskCacheCleaner.clearUILIndividualCache(appContext);
          } catch (Throwable throwable2) {
          }
        }
      }
    };

    // All image downloads use this client, so each host lookup passes through OkHttpDns.
    OkHttpClient okHttpClient = new OkHttpClient.Builder()
        .dns(new OkHttpDns())
        .sslSocketFactory(HttpsConnectionUtil.getSslSocketFactory(), HttpsConnectionUtil.getX509TrustManager())
        .hostnameVerifier(HttpsConnectionUtil.getHostnameVerifier())
        .build();
    Set<RequestListener> listeners = new HashSet<>(1);
    listeners.add(requestListener);

    ActivityManager am = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
    // The bitmap and encoded memory caches each get their own
    // PostLollipopBitmapMemoryCacheParamsSupplier over the same ActivityManager. Network images
    // may be resized and rotated with the Java transcoder.
    ImagePipelineConfig.Builder builder = ImagePipelineConfig.newBuilder(context)
        .setBitmapsConfig(Bitmap.Config.ARGB_8888)
        .setNetworkFetcher(new OkHttpNetworkFetcher(okHttpClient))
        .setBitmapMemoryCacheParamsSupplier(
            new PostLollipopBitmapMemoryCacheParamsSupplier(am))
        .setEncodedMemoryCacheParamsSupplier(
            new PostLollipopBitmapMemoryCacheParamsSupplier(am))
        .setPoolFactory(PostLollipopPoolFactory.getPoolFactory())
        .setMainDiskCacheConfig(config)
        .setRequestListeners(listeners)
        .setImageTranscoderType(com.facebook.imagepipeline.core.ImageTranscoderType.JAVA_TRANSCODER)
        .setResizeAndRotateEnabledForNetwork(true);
    // Downsampling is enabled on every SDK level except KITKAT (19).
    if (Build.VERSION.SDK_INT != Build.VERSION_CODES.KITKAT) {
      builder.setDownsampleEnabled(true);
    }
    // A new registry replaces any earlier one, so onTrimMemory reaches only the trimmable of the
    // most recently built config.
    sMemoryTrimmableRegistry = new MyMemoryTrimmableRegistry();
    sCacheTrimmable = new MemoryTrimmable() {
      @Override
      public void trim(MemoryTrimType memoryTrimType) {
        final double suggestedTrimRatio = memoryTrimType.getSuggestedTrimRatio();
        LogUtils.d(String.format("MemoryTrimmableRegistry suggestedTrimRatio : %s", suggestedTrimRatio));

        // Compares ratios, not types. A trim type whose ratio equals one of these three clears all
        // memory caches; any other only logs.
        if (MemoryTrimType.OnCloseToDalvikHeapLimit.getSuggestedTrimRatio() == suggestedTrimRatio
            || MemoryTrimType.OnSystemLowMemoryWhileAppInBackground.getSuggestedTrimRatio() == suggestedTrimRatio
            || MemoryTrimType.OnSystemLowMemoryWhileAppInForeground.getSuggestedTrimRatio() == suggestedTrimRatio) {

          ImagePipelineFactory.getInstance().getImagePipeline().clearMemoryCaches();
        }

      }
    };
    sMemoryTrimmableRegistry.registerMemoryTrimmable(sCacheTrimmable);
    builder.setMemoryTrimmableRegistry(sMemoryTrimmableRegistry);
    return builder.build();
  }

  /**
   * Does nothing until getDefaultImagePipelineConfig has created the registry.
   */
  public static void onTrimMemory(int level) {
    if (sMemoryTrimmableRegistry != null) {
      sMemoryTrimmableRegistry.trim(level);
    }
  }

  /**
   * The set is backed by a WeakHashMap, so registering does not keep a trimmable alive, and
   * registering the same one twice stores it once.
   */
  public static class MyMemoryTrimmableRegistry implements MemoryTrimmableRegistry {
    private final Set<MemoryTrimmable> sTrimmables;

    public MyMemoryTrimmableRegistry() {
      sTrimmables = Collections.newSetFromMap(new WeakHashMap<MemoryTrimmable, Boolean>());
    }

    public void registerMemoryTrimmable(MemoryTrimmable trimmable) {
      sTrimmables.add(trimmable);
    }

    public void unregisterMemoryTrimmable(MemoryTrimmable trimmable) {
      sTrimmables.remove(trimmable);
    }

    /**
     * The level is not used: each registered trimmable is trimmed with OnCloseToDalvikHeapLimit.
     * Example: onTrimMemory(5) and onTrimMemory(80) both reach sCacheTrimmable with that type. Its
     * ratio matches, so memory caches are cleared.
     */
    void trim(int level) {
      for (MemoryTrimmable trimmable : sTrimmables) {
        if (trimmable != null) {
          trimmable.trim(MemoryTrimType.OnCloseToDalvikHeapLimit);
        }
      }
    }
  }
}
