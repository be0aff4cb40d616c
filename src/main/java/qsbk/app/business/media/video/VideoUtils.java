/*
 * Each cached video is a file in a "video" folder of the internal cache dir, named by the MD5 of
 * its address plus ".mp4", so one address always maps to the same path. trimCacheDirIfNeed adds up
 * the file sizes and deletes the least recently modified files first until the total is within
 * MAX_CACHE_SIZE.
 */
package qsbk.app.business.media.video;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

import qsbk.app.QsbkApp;
import qsbk.app.utils.Md5;

/**
 * The on-device cache of played videos: one file per video address, trimmed oldest first to
 * stay under its size limit.
 */
public class VideoUtils {

    /**
     * 200 × 1024 × 1024 = 209,715,200 bytes.
     */
    private static final long MAX_CACHE_SIZE = 200L * 1024 * 1024;

    private static File getCacheDir() {
        File dir = new File(QsbkApp.getInstance().getCacheDir(), "video");
        dir.mkdirs();
        return dir;
    }

    public static String getCacheFilePath(String url) {
        return new File(getCacheDir(), Md5.MD5(url) + ".mp4").getAbsolutePath();
    }

    public static void trimCacheDirIfNeed() {
        File[] files = getCacheDir().listFiles();
        if (files == null) {
            return;
        }
        long total = 0;
        for (File file : files) {
            total += file.length();
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        // For example, 250 MiB held in files of 30, 40 and 180 MiB, oldest first: deleting 30
        // leaves 220, deleting 40 leaves 180, and the loop stops.
        for (int i = 0; i < files.length && total > MAX_CACHE_SIZE; i++) {
            total -= files[i].length();
            files[i].delete();
        }
    }
}
