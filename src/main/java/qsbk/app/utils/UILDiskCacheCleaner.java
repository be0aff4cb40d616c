package qsbk.app.utils;

import android.content.Context;

import java.io.File;

/**
 * Removes the picture cache folders left by the image loader used before Fresco.
 */
public class UILDiskCacheCleaner {

    private static final String UIL_CACHE_DIR = "uil-images";

    public static void clearUILIndividualCache(Context context) {
        FileUtils.deleteFile(new File(context.getCacheDir(), UIL_CACHE_DIR));
        File external = context.getExternalCacheDir();
        if (external != null) {
            FileUtils.deleteFile(new File(external, UIL_CACHE_DIR));
        }
    }
}
