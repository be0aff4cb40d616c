/*
 * Process-wide LRU cache of decoded animation frame bitmaps, keyed by a URI string. Each entry
 * wraps the bitmap in a SoftReference together with its byte count, and the LRU budget is charged
 * with that recorded size. An entry therefore keeps counting against the budget even after the
 * collector clears its bitmap. The budget is one eighth of the VM's maximum heap, and
 * getPicUpLimitSize returns one fiftieth of that budget.
 */
package qsbk.app.core.widget;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import java.lang.ref.SoftReference;

public class FrameAnimationCacheManager {

    private static FrameAnimationCacheManager mInstance = null;
    private FrameAnimationCache mFrameAnimationCache;
    /**
     * Computed once at class load, in bytes because sizeOf reports Bitmap.getByteCount; e.g. a 256
     * MB max heap gives a 32 MB budget and a per-picture limit of about 655 KB.
     */
    private static int mCacheSize = (int)(Runtime.getRuntime().maxMemory() / 8);
    // 单张照片上限，是最大缓存的五十分之一
    private static int mPicUpLimit = mCacheSize / 50;

    // 单个图片缓存时，用此类包装，记录其大小
    private class SizeSoftReferenceBitmap {
        private SoftReference<Bitmap> mBitmap;
        private int mSize;

        private SizeSoftReferenceBitmap(SoftReference<Bitmap> bitmap, int size) {
            mBitmap = bitmap;
            mSize = size;
        }

        private int getSize() {
            return mSize;
        }

        private SoftReference<Bitmap> getBitmap() {
            return mBitmap;
        }
    }

    // 缓存，采用LRU策略
    private class FrameAnimationCache extends LruCache<String, SizeSoftReferenceBitmap> {

        private FrameAnimationCache() {
            this(mCacheSize);
        }

        private FrameAnimationCache(int maxSize) {
            super(maxSize);
        }

        @Override
        protected int sizeOf(String key, SizeSoftReferenceBitmap value) {
            SizeSoftReferenceBitmap sizeSoftReferenceBitmap = value;
            // The size is fixed when the entry is created, so LruCache removes exactly what put
            // added, even after the soft reference is cleared.
            return sizeSoftReferenceBitmap.getSize();
        }
    }

    private FrameAnimationCacheManager() {
        mFrameAnimationCache = new FrameAnimationCache();
    }

    public synchronized static FrameAnimationCacheManager instance() {
        // Synchronized so that concurrent first calls still create a single instance.
        if (mInstance == null)
            mInstance = new FrameAnimationCacheManager();
        return mInstance;
    }

    public Bitmap getBitmapFromCache(String uri) {
        // Returns null both on a miss and when the collector has cleared the bitmap; a cleared
        // entry stays in the LRU until it is evicted.
        SizeSoftReferenceBitmap sizeSoftReferenceBitmap = mFrameAnimationCache.get(uri);
        if (sizeSoftReferenceBitmap != null && sizeSoftReferenceBitmap.getBitmap() != null) {
            SoftReference<Bitmap> bitmapSoftReference = sizeSoftReferenceBitmap.getBitmap();
            return bitmapSoftReference.get();
        }
        return null;
    }

    public void addBitmapToCache(String uri, Bitmap bitmap) {
        SoftReference<Bitmap> bitmapSoftReference = new SoftReference<>(bitmap);
        // The bitmap must be non-null because its byte count is read; putting an existing uri
        // replaces that entry, and LruCache subtracts the old entry's size.
        SizeSoftReferenceBitmap sizeSoftReferenceBitmap = new SizeSoftReferenceBitmap(bitmapSoftReference, bitmap.getByteCount());
        mFrameAnimationCache.put(uri, sizeSoftReferenceBitmap);
    }

    public static int getPicUpLimitSize() {
        return mPicUpLimit;
    }

}
