/*
 * Decodes, shrinks and encodes bitmaps for sharing and watermarking, with decodeFile and
 * scaleBitmapIfNecessary as the building blocks. bmpToWXShareByteArray first scales to at most
 * 150x150, then bmpToByteArray lowers JPEG quality and size until the bytes fit.
 * createBitmapForWatermark decodes a picture and a watermark and scales the mark with the same
 * helper. Input bitmaps stay owned by the caller, except where a recycle flag is passed as true.
 */
package qsbk.app.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.net.Uri;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;

import qsbk.app.image.FrescoImageloader;

public class ImageUtils {

    /** WeChat refuses share thumbnails over 32 KB. */
    private static final int WX_THUMB_MAX_BYTES = 32 * 1024;
    /**
     * Side of the square box, in pixels, that the share thumbnail must fit in.
     */
    private static final int WX_THUMB_SIZE = 150;

    public static Bitmap decodeFile(File file) {
        if (file == null || !file.exists()) {
            return null;
        }
        return BitmapFactory.decodeFile(file.getPath());
    }

    /** Decodes with the largest power-of-two sample that keeps both sides at least maxSide / 2. */
    public static Bitmap decodeFile(File file, int maxSide) {
        if (file == null || !file.exists()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // This bounds-only pass fills outWidth and outHeight without allocating any pixels.
        BitmapFactory.decodeFile(file.getPath(), options);
        int sample = 1;
        // Example with a 4000x3000 file and maxSide 1000: 4000/2=2000 gives sample 2, 4000/4=1000
        // gives sample 4, and 4000/8=500 stops the loop, so the image is decoded at 1000x750.
        while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= maxSide) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(file.getPath(), options);
    }

    /** Scales down to fit maxWidth x maxHeight, keeping the aspect ratio; recycle frees the source. */
    public static Bitmap scaleBitmapIfNecessary(Bitmap bitmap, int maxWidth, int maxHeight, boolean recycle) {
        if (bitmap == null || maxWidth <= 0 || maxHeight <= 0) {
            return bitmap;
        }
        // The smaller ratio decides, so both sides fit. Example: 600x300 into 150x150 gives
        // min(0.25, 0.5) = 0.25, so the result is 150x75.
        float scale = Math.min(maxWidth * 1f / bitmap.getWidth(), maxHeight * 1f / bitmap.getHeight());
        // Never enlarges. When the ratio is 1 or more, the same object comes back, so callers
        // cannot assume they received a new bitmap.
        if (scale >= 1f) {
            return bitmap;
        }
        // Math.max(1, ...) stops a very thin side from truncating to 0 pixels.
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
                Math.max(1, (int) (bitmap.getHeight() * scale)), true);
        // createScaledBitmap may return its source. Recycling the source in that case would
        // destroy the result.
        if (recycle && scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }

    /** JPEG bytes, lowering the quality (then the size) until they fit in maxBytes. */
    public static byte[] bmpToByteArray(Bitmap bitmap, int maxBytes) {
        Bitmap current = bitmap;
        while (true) {
            // Tries quality 90, 70, 50, 30 and 10 in turn before any shrinking.
            for (int quality = 90; quality >= 10; quality -= 20) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                current.compress(Bitmap.CompressFormat.JPEG, quality, out);
                // A width of 16 or less returns the bytes whatever their size, so a tiny image can
                // come back over maxBytes.
                if (out.size() <= maxBytes || current.getWidth() <= 16) {
                    return out.toByteArray();
                }
            }
            // Each round shrinks both sides to three quarters. Intermediate copies are recycled,
            // but the caller's original is not, because of current != bitmap.
            current = scaleBitmapIfNecessary(current, current.getWidth() * 3 / 4, current.getHeight() * 3 / 4, current != bitmap);
        }
    }

    public static byte[] bmpToWXShareByteArray(Bitmap bitmap) {
        // Passes false so the caller's bitmap is never recycled here.
        return bmpToByteArray(scaleBitmapIfNecessary(bitmap, WX_THUMB_SIZE, WX_THUMB_SIZE, false), WX_THUMB_MAX_BYTES);
    }

    /** A copy with a round play button in the middle, for video shares. */
    public static Bitmap addPlayBtnBitmap(Bitmap bitmap) {
        Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        float cx = result.getWidth() / 2f;
        float cy = result.getHeight() / 2f;
        // Example: a 600x400 image gives a radius of 400/6, about 66.7, so the circle spans a
        // third of the shorter side.
        float radius = Math.min(result.getWidth(), result.getHeight()) / 6f;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Black at alpha 0x80, so the picture shows through the backing circle.
        paint.setColor(0x80000000);
        canvas.drawCircle(cx, cy, radius, paint);
        paint.setColor(Color.WHITE);
        Path triangle = new Path();
        // The triangle points right and spans from 0.35 radius left of centre to 0.55 radius right
        // of it, and half a radius up and down.
        triangle.moveTo(cx - radius * 0.35f, cy - radius * 0.5f);
        triangle.lineTo(cx + radius * 0.55f, cy);
        triangle.lineTo(cx - radius * 0.35f, cy + radius * 0.5f);
        triangle.close();
        canvas.drawPath(triangle, paint);
        return result;
    }

    /**
     * The picture at path with the watermark image (a local path or a picture already in the image
     * cache) drawn in its bottom-right corner; without a watermark, the picture alone.
     */
    public static Bitmap createBitmapForWatermark(String path, String watermarkUrl) {
        Bitmap source = BitmapFactory.decodeFile(path);
        if (source == null) {
            return null;
        }
        Bitmap mark = null;
        if (!TextUtils.isEmpty(watermarkUrl)) {
            // watermarkUrl is first tried as a local path. Otherwise it is parsed as a URI and
            // looked up in the Fresco disk cache. A null or missing file there makes decodeFile
            // return null, and the plain picture is returned.
            File markFile = new File(watermarkUrl);
            if (!markFile.exists()) {
                markFile = FrescoImageloader.getDiskCacheFile(Uri.parse(watermarkUrl));
            }
            mark = decodeFile(markFile);
        }
        if (mark == null) {
            return source;
        }
        // Drawing needs a mutable bitmap, so the decoded source is copied as a mutable ARGB_8888
        // bitmap.
        Bitmap result = source.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        // The mark is limited to a quarter of each side of the picture. Passing true recycles the
        // decoded mark whenever a smaller copy is made.
        Bitmap scaledMark = scaleBitmapIfNecessary(mark, result.getWidth() / 4, result.getHeight() / 4, true);
        // Example: an 800-pixel-wide picture gets a 20-pixel gap from the right and bottom edges.
        int margin = result.getWidth() / 40;
        canvas.drawBitmap(scaledMark, result.getWidth() - scaledMark.getWidth() - margin,
                result.getHeight() - scaledMark.getHeight() - margin, null);
        return result;
    }
}
