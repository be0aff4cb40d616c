/*
 * Keeps text in files under a "text_cache" folder of the app's internal cache dir, one file per
 * key. cacheTextToDisk hands the write to a single background thread, while
 * cacheTextToDiskImmediately writes on the caller's thread. Both go through writeFile, which
 * treats a null text as a delete. getContentFromDisk reads a whole file back as UTF-8 and answers
 * null when the context or key is missing, the file is absent, or reading fails.
 */
package qsbk.app.business.cache;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Text kept in files under the app's cache dir, one file a key (a list's first page, ...).
 */
public class FileCache {
    private static final String DIR = "text_cache";
    private static final Charset UTF8 = Charset.forName("UTF-8");
    /**
     * With one thread, queued writes run one after another in the order they were submitted, so
     * for the same key the last one submitted wins.
     */
    private static final ExecutorService WRITER = Executors.newSingleThreadExecutor();

    public static File getDiskCacheDir(Context context, String key) {
        File dir = new File(context.getCacheDir(), DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, key);
    }

    public static void cacheTextToDisk(final Context context, final String key, final String text) {
        if (context == null || TextUtils.isEmpty(key)) {
            return;
        }
        // Only the application context goes into the queued task, so a screen passed in is not
        // held until the write runs.
        final Context app = context.getApplicationContext();
        WRITER.execute(new Runnable() {
            @Override
            public void run() {
                writeFile(app, key, text);
            }
        });
    }

    public static void cacheTextToDiskImmediately(Context context, String key, String text) {
        if (context == null || TextUtils.isEmpty(key)) {
            return;
        }
        writeFile(context, key, text);
    }

    public static boolean writeFile(Context context, String key, String text) {
        File file = getDiskCacheDir(context, key);
        // A null text removes the key's entry, and the result is false when there was no file to
        // delete.
        if (text == null) {
            return file.delete();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(text.getBytes(UTF8));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            close(out);
        }
    }

    public static String getContentFromDisk(Context context, String key) {
        if (context == null || TextUtils.isEmpty(key)) {
            return null;
        }
        File file = getDiskCacheDir(context, key);
        if (!file.isFile()) {
            return null;
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            // The buffer is sized from the file's length, and the loop is needed because one read
            // may return fewer bytes than asked. If the file ends early, only the bytes actually
            // read are decoded.
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return new String(data, 0, read, UTF8);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            close(in);
        }
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
