package qsbk.app.business.cache;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * A size-capped cache directory on disk; the oldest files go first when it is over its size.
 */
public class DiskLruCache {

    private final File mCacheDir;
    private final long mMaxCacheByteSize;

    private DiskLruCache(File cacheDir, long maxByteSize) {
        mCacheDir = cacheDir;
        mMaxCacheByteSize = maxByteSize;
    }

    /**
     * @return the cache, or null when the directory cannot be made or written
     */
    public static DiskLruCache openCache(Context context, File cacheDir, long maxByteSize, int version) {
        if (!cacheDir.exists() && !cacheDir.mkdirs()) {
            return null;
        }
        if (!cacheDir.isDirectory() || !cacheDir.canWrite()) {
            return null;
        }
        DiskLruCache cache = new DiskLruCache(cacheDir, maxByteSize);
        cache.trimToSize();
        return cache;
    }

    /**
     * The external cache dir when storage is mounted, otherwise the internal one.
     */
    public static File getDiskCacheDir(Context context, String uniqueName) {
        File base = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            base = context.getExternalCacheDir();
        }
        if (base == null) {
            base = context.getCacheDir();
        }
        return new File(base, uniqueName);
    }

    public void clearCache() {
        File[] files = mCacheDir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            file.delete();
        }
    }

    private void trimToSize() {
        File[] files = mCacheDir.listFiles();
        if (files == null) {
            return;
        }
        long size = 0;
        for (File file : files) {
            size += file.length();
        }
        java.util.Arrays.sort(files, (a, b) -> Long.compare(a.lastModified(), b.lastModified()));
        for (int i = 0; i < files.length && size > mMaxCacheByteSize; i++) {
            size -= files[i].length();
            files[i].delete();
        }
    }
}
