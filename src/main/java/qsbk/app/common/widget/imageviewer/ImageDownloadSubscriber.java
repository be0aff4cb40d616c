/*
 * Copies an encoded image from a Fresco data source into a file under the cache's image_download
 * directory. Results are reported through the abstract onSuccess, onFail and onProgress methods.
 * The target file is chosen once in the constructor, so each instance handles one download.
 * Intermediate results are ignored; only the finished result is written, then onProgress(100)
 * runs, then onSuccess. A source failure, a missing result or an I/O error goes to onFail.
 */
package qsbk.app.common.widget.imageviewer;

import android.content.Context;

import com.facebook.common.memory.PooledByteBuffer;
import com.facebook.common.memory.PooledByteBufferInputStream;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Saves an encoded image fetched by Fresco to a file in the app's cache, then hands over the file.
 * Runs on the data source's executor.
 */
public abstract class ImageDownloadSubscriber extends BaseDataSubscriber<CloseableReference<PooledByteBuffer>> {

    private final File mTempFile;

    public ImageDownloadSubscriber(Context context) {
        File dir = new File(context.getCacheDir(), "image_download");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The nanoTime suffix keeps the files of separate subscribers apart.
        mTempFile = new File(dir, "img_" + System.nanoTime());
    }

    protected abstract void onSuccess(File image);

    protected abstract void onFail(Throwable t);

    protected abstract void onProgress(int progress);

    @Override
    protected void onNewResultImpl(DataSource<CloseableReference<PooledByteBuffer>> dataSource) {
        // Unfinished results are skipped, so the file is written once, from the final result only.
        if (!dataSource.isFinished()) {
            return;
        }
        // Fresco hands back a new reference here, which the caller must close; the finally block
        // does that.
        CloseableReference<PooledByteBuffer> ref = dataSource.getResult();
        if (ref == null) {
            onFail(new IOException("no image data"));
            return;
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new PooledByteBufferInputStream(ref.get());
            out = new FileOutputStream(mTempFile);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // The stream is closed before the callbacks so the file is complete when onSuccess
            // reads it. Setting out to null then stops finally from closing it a second time.
            out.close();
            out = null;
            onProgress(100);
            onSuccess(mTempFile);
        } catch (IOException e) {
            onFail(e);
        } finally {
            closeQuietly(in);
            closeQuietly(out);
            CloseableReference.closeSafely(ref);
        }
    }

    @Override
    protected void onFailureImpl(DataSource<CloseableReference<PooledByteBuffer>> dataSource) {
        Throwable t = dataSource.getFailureCause();
        // A null failure cause is replaced, so onFail always receives a non-null Throwable.
        onFail(t != null ? t : new IOException("image download failed"));
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
