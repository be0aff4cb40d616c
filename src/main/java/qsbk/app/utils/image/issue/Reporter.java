/*
 * A lazily created singleton whose synchronized reportMsg serialises writes to one log file in the
 * cache folder.
 */
package qsbk.app.utils.image.issue;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Appends image-load issues to a log in the cache folder; the log starts over past 256 KB.
 */
public class Reporter {

    private static final long MAX_SIZE = 256 * 1024;
    private static Reporter sInstance;

    public static synchronized Reporter getInstance() {
        if (sInstance == null) {
            sInstance = new Reporter();
        }
        return sInstance;
    }

    public synchronized void reportMsg(Context context, String msg) {
        File file = new File(context.getCacheDir(), "image_issues.log");
        // A missing file has length 0 and is created. Once the file reaches 256 KB, the writer
        // opens without append, which truncates the log before writing.
        boolean append = file.length() < MAX_SIZE;
        try (FileWriter writer = new FileWriter(file, append)) {
            writer.write(msg);
            writer.write('\n');
        } catch (IOException ignored) {
        }
    }
}
