/*
 * Helpers for external storage: whether it is mounted, how many bytes are free, and creating a
 * folder path.
 */
package qsbk.app.core.utils;

import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import java.io.File;

public class SdcardUtils {

    public static boolean isSDCardMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Bytes free on the external storage, 0 when it is not mounted.
     */
    public static long getAvailableStorage() {
        if (!isSDCardMounted()) {
            return 0;
        }
        try {
            StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
            // Free bytes are available blocks times block size, e.g. 1000 blocks of 4096 bytes
            // gives 4,096,000.
            return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
        } catch (Exception e) {
            // When StatFs fails, 0 is returned, so isAvailableSpace then fails any request above
            // 0.
            return 0;
        }
    }

    public static boolean isAvailableSpace(long bytes) {
        return getAvailableStorage() >= bytes;
    }

    public static boolean createFolder(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File dir = new File(path);
        // Succeeds if the directory already exists or mkdirs creates it along with its parents.
        // Fails if the path is an existing file.
        return dir.isDirectory() || dir.mkdirs();
    }
}
