/*
 * Reads and writes one file under the app's files directory, with both methods synchronized on the
 * class so that, within this process, a read never overlaps a write.
 */
package qsbk.app.business.storage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import qsbk.app.QsbkApp;
import qsbk.app.utils.HttpClient;

/**
 * The reading history text, kept in one file of the app's private storage.
 */
public class ReadHistoryStorage {

    private static final String FILE_NAME = "read_history";

    private static File file() {
        return new File(QsbkApp.getInstance().getFilesDir(), FILE_NAME);
    }

    /** The saved text, or "" when there is none. */
    public static synchronized String getReadHistory() {
        File file = file();
        if (!file.exists()) {
            return "";
        }
        try (InputStream in = new FileInputStream(file)) {
            return HttpClient.readStream(in);
        } catch (IOException e) {
            return "";
        }
    }

    public static synchronized void putReadHistory(String text) {
        File file = file();
        // Null or empty text deletes the file, so the next read takes the early return.
        if (text == null || text.isEmpty()) {
            file.delete();
            return;
        }
        try (OutputStream out = new FileOutputStream(file)) {
            // The text is stored as UTF-8, and a failed write is not reported to the caller.
            out.write(text.getBytes("UTF-8"));
        } catch (IOException ignored) {
        }
    }
}
