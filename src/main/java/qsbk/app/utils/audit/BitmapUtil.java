/*
 * Decodes, measures and saves bitmaps from encoded image bytes. The two decoding methods first
 * read only the image bounds, so unreadable data gives null or 0 before any pixels are allocated.
 */
package qsbk.app.utils.audit;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class BitmapUtil {

    /**
     * Decodes encoded image bytes scaled down to fit maxWidth x maxHeight (a power-of-two sample,
     * then an exact scale unless onlySample).
     */
    public static Bitmap decodeBitmap(byte[] data, int maxWidth, int maxHeight, boolean onlySample) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        int width = options.outWidth;
        int height = options.outHeight;
        if (width <= 0 || height <= 0) {
            return null;
        }
        int sample = 1;
        // Doubles the sample while the next halving still covers both limits. Example: 4000x3000
        // into 1000x1000 stops at 2, because 3000/4 = 750 is too short, and decodes about
        // 2000x1500.
        while (width / (sample * 2) >= maxWidth && height / (sample * 2) >= maxHeight) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        if (bitmap == null || onlySample) {
            return bitmap;
        }
        // The exact pass shrinks the image to fit both limits: 2000x1500 scales by min(0.5, 0.67)
        // = 0.5 to 1000x750. A bitmap already within the limits is returned as is.
        float scale = Math.min(maxWidth * 1f / bitmap.getWidth(), maxHeight * 1f / bitmap.getHeight());
        if (scale >= 1f) {
            return bitmap;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
                Math.max(1, (int) (bitmap.getHeight() * scale)), true);
        // createScaledBitmap can return the same object, which must not be recycled; otherwise the
        // larger intermediate bitmap is freed at once.
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }

    /** Height the image takes when shown maxWidth wide, capped at maxHeight. */
    public static int calDesiredHeight(byte[] data, int maxWidth, int maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return 0;
        }
        // The long avoids overflowing the product. Example: 1080x1920 at maxWidth 720 gives
        // 1920*720/1080 = 1280, which is then capped at maxHeight.
        return Math.min(maxHeight, (int) ((long) options.outHeight * maxWidth / options.outWidth));
    }

    /** Writes the bitmap as a PNG to path; the file, or null on failure. */
    public static File saveBitmapFile(Bitmap bitmap, String path) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null) {
            // Creates missing folders; if that fails, opening the stream below throws an
            // IOException.
            parent.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so quality 100 has no effect; a false from compress yields null, as
            // an IOException does.
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out) ? file : null;
        } catch (IOException e) {
            return null;
        }
    }
}
