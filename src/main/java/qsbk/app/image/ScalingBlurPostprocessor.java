/*
 * Produces a blurred, downscaled copy of a decoded bitmap as a Fresco postprocessor. process()
 * scales the source, reads its pixels into an int array, runs paired horizontal and vertical
 * box-blur passes over that array, and writes the result back into the scaled bitmap. All three
 * settings also make up the postprocessor cache key, so instances with different settings get
 * separate cache entries.
 */
package qsbk.app.image;

import android.graphics.Bitmap;

import com.facebook.cache.common.CacheKey;
import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.common.references.CloseableReference;
import com.facebook.imagepipeline.bitmaps.PlatformBitmapFactory;
import com.facebook.imagepipeline.request.BasePostprocessor;

/**
 * Blurs a picture for a backdrop: it is first shrunk by scaleRatio (cheaper, and blurs more), then
 * box-blurred iterations times with the given radius.
 */
public class ScalingBlurPostprocessor extends BasePostprocessor {

    private final int mIterations;
    private final int mBlurRadius;
    private final int mScaleRatio;

    public ScalingBlurPostprocessor(int iterations, int blurRadius, int scaleRatio) {
        // Each setting is floored at 1, so the divisions below never see zero and at least one
        // blur pass always runs.
        mIterations = Math.max(1, iterations);
        mBlurRadius = Math.max(1, blurRadius);
        mScaleRatio = Math.max(1, scaleRatio);
    }

    @Override
    public CloseableReference<Bitmap> process(Bitmap source, PlatformBitmapFactory bitmapFactory) {
        // Example: a 1000×600 source with scaleRatio 4 becomes 250×150, and the floor of 1 keeps
        // very small sources from scaling to zero width or height.
        int width = Math.max(1, source.getWidth() / mScaleRatio);
        int height = Math.max(1, source.getHeight() / mScaleRatio);
        CloseableReference<Bitmap> scaled = bitmapFactory.createScaledBitmap(source, width, height, true);
        try {
            Bitmap bitmap = scaled.get();
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            // The radius shrinks with the image, so the blur covers about the same share of the
            // picture: blurRadius 20 at ratio 4 gives radius 5, an 11-pixel window.
            int radius = Math.max(1, mBlurRadius / mScaleRatio);
            for (int i = 0; i < mIterations; i++) {
                boxBlur(pixels, width, height, radius, true);
                boxBlur(pixels, width, height, radius, false);
            }
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            // A new reference is handed to the caller while finally closes this method's own, so
            // the scaled bitmap stays alive only through the returned reference.
            return CloseableReference.cloneOrNull(scaled);
        } finally {
            CloseableReference.closeSafely(scaled);
        }
    }

    /** One running-sum box blur pass along rows (horizontal) or columns. */
    private static void boxBlur(int[] pixels, int width, int height, int radius, boolean horizontal) {
        // One loop serves both directions: for rows, each line is an image row of width pixels;
        // for columns, it is a column of height pixels, read with stride width.
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        int[] line = new int[length];
        for (int l = 0; l < lines; l++) {
            for (int i = 0; i < length; i++) {
                // The line is copied first because the output is written back into pixels while
                // the sliding window still needs the unblurred neighbours.
                line[i] = pixels[horizontal ? l * width + i : i * width + l];
            }
            int a = 0, r = 0, g = 0, b = 0;
            // Primes the window sum for position 0 over indices -radius to radius; clamped indices
            // repeat the edge pixel, so the borders do not fade toward black.
            for (int i = -radius; i <= radius; i++) {
                int p = line[clamp(i, length)];
                a += p >>> 24;
                r += (p >> 16) & 0xFF;
                g += (p >> 8) & 0xFF;
                b += p & 0xFF;
            }
            int size = radius * 2 + 1;
            for (int i = 0; i < length; i++) {
                pixels[horizontal ? l * width + i : i * width + l] =
                        ((a / size) << 24) | ((r / size) << 16) | ((g / size) << 8) | (b / size);
                // Slides the window one step: the pixel leaving on the left is subtracted and the
                // one entering on the right is added, so each pass costs the same whatever the
                // radius.
                int out = line[clamp(i - radius, length)];
                int in = line[clamp(i + radius + 1, length)];
                a += (in >>> 24) - (out >>> 24);
                r += ((in >> 16) & 0xFF) - ((out >> 16) & 0xFF);
                g += ((in >> 8) & 0xFF) - ((out >> 8) & 0xFF);
                b += (in & 0xFF) - (out & 0xFF);
            }
        }
    }

    /**
     * Clamps an index to 0..length-1, so window positions past either end reuse the edge pixel.
     */
    private static int clamp(int i, int length) {
        return i < 0 ? 0 : (i >= length ? length - 1 : i);
    }

    @Override
    public String getName() {
        return "ScalingBlurPostprocessor";
    }

    @Override
    public CacheKey getPostprocessorCacheKey() {
        return new SimpleCacheKey("blur;i=" + mIterations + ";r=" + mBlurRadius + ";s=" + mScaleRatio);
    }
}
