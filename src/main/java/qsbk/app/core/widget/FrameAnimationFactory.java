/*
 * Builds Fresco BitmapAnimationBackend instances that play a list of local image files, from
 * storage paths or the app's assets, as a frame animation. createFrameAnimationBackend joins a
 * LocalBitmapFrameRenderer, which decodes one frame and draws it into a target bitmap, a
 * FrameAnimationInformation, which gives the frame count, fixed frame duration and loop count, and
 * the caller's BitmapFrameCache. Frame preparation for every backend goes through one static
 * serial executor on the decode pool from FrameAnimationExecutorSupplier, with a strategy that
 * prepares NUMBER_OF_FRAMES_TO_PREPARE frames.
 */
package qsbk.app.core.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.facebook.common.executors.DefaultSerialExecutorService;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.fresco.animation.backend.AnimationInformation;
import com.facebook.fresco.animation.bitmap.BitmapAnimationBackend;
import com.facebook.fresco.animation.bitmap.BitmapFrameCache;
import com.facebook.fresco.animation.bitmap.BitmapFrameRenderer;
import com.facebook.fresco.animation.bitmap.preparation.BitmapFramePreparationStrategy;
import com.facebook.fresco.animation.bitmap.preparation.DefaultBitmapFramePreparer;
import com.facebook.fresco.animation.bitmap.preparation.FixedNumberBitmapFramePreparationStrategy;
import com.facebook.imagepipeline.bitmaps.PlatformBitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.ExecutorService;

import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.FileUtils;
import qsbk.app.core.utils.blur.ImageUtils;

public class FrameAnimationFactory {
    private static final ExecutorService executorServiceForFramePreparer;
    private static final BitmapFramePreparationStrategy framePreparationStrategy;

    private static final int NUMBER_OF_FRAMES_TO_PREPARE = 1;

    public enum FrameSource {
        Sdcard, Assets
    }

    static {
        // DefaultSerialExecutorService runs one task at a time on the decode pool, and because
        // this instance is static, frame preparation for all animations shares that single queue.
        ExecutorService decodeExecutor = new FrameAnimationExecutorSupplier().forDecode();
        executorServiceForFramePreparer = new DefaultSerialExecutorService(decodeExecutor);
        framePreparationStrategy = new FixedNumberBitmapFramePreparationStrategy(NUMBER_OF_FRAMES_TO_PREPARE);
    }

    public static BitmapAnimationBackend createFrameAnimationBackend(List<String> frames, FrameSource frameSource, int frameDurationMS, boolean loop, BitmapFrameCache bitmapFrameCache) {
        PlatformBitmapFactory platformBitmapFactory = Fresco.getImagePipelineFactory().getPlatformBitmapFactory();
        // One renderer instance goes to both the preparer and the backend, so prefetch and
        // on-screen rendering share its options and reused bitmap.
        LocalBitmapFrameRenderer localBitmapFrameRenderer = new LocalBitmapFrameRenderer(frames, frameSource);
        FrameAnimationInformation frameAnimationInformation = new FrameAnimationInformation(frames, frameDurationMS, loop);
        DefaultBitmapFramePreparer bitmapFramePreparer = new DefaultBitmapFramePreparer(platformBitmapFactory, localBitmapFrameRenderer, Bitmap.Config.ARGB_8888, executorServiceForFramePreparer);
        return new BitmapAnimationBackend(platformBitmapFactory, bitmapFrameCache, frameAnimationInformation, localBitmapFrameRenderer, framePreparationStrategy, bitmapFramePreparer);
    }

    public static class LocalBitmapFrameRenderer implements BitmapFrameRenderer {

        private final List<String> mFrames;
        private final FrameSource mFrameSource;

        /**
         * Created lazily on the first render and then reused; inSampleSize comes from the first
         * rendered frame only, so all frames are assumed to have that frame's dimensions.
         */
        private BitmapFactory.Options options;

        /**
         * The last decoded bitmap, offered as inBitmap so the next decode can reuse its memory;
         * being weak, it does not keep that bitmap alive.
         */
        private WeakReference<Bitmap> mBitmapReference;

        public LocalBitmapFrameRenderer(List<String> frames, FrameSource frameSource) {
            mFrames = frames;
            mFrameSource = frameSource;
        }

        @Override
        public boolean renderFrame(int frameNumber, Bitmap targetBitmap) {
            Canvas canvas = new Canvas(targetBitmap);
            Bitmap bitmap = null;
            try {
                int width = targetBitmap.getWidth();
                int height = targetBitmap.getHeight();

                if (options == null) {
                    options = new BitmapFactory.Options();
                    // Bounds-only pass: BitmapFactory fills outWidth and outHeight and returns no
                    // bitmap, and the sample size is then derived from those bounds and the target
                    // size.
                    options.inJustDecodeBounds = true;
                    decodeBitmapFrame(frameNumber);
                    options.inSampleSize = ImageUtils.calculateInSampleSize(options, width, height);
                }

                options.inJustDecodeBounds = false;
                options.inMutable = true;
                // Cleared each time so that a collected or recycled bitmap is never offered;
                // inMutable makes the decoded bitmap eligible for reuse on the next frame.
                options.inBitmap = null;
                if (mBitmapReference != null) {
                    Bitmap cacheBitmap = mBitmapReference.get();
                    if (cacheBitmap != null && !cacheBitmap.isRecycled()) {
                        options.inBitmap = cacheBitmap;
                    }
                }

                // A null result makes getWidth throw, and the catch below only logs it, so this
                // frame is not drawn into the target.
                bitmap = decodeBitmapFrame(frameNumber);
                int bitmapWidth  = bitmap.getWidth();
                float bitmapHeight = bitmap.getHeight();

                // ratioH is the scale that fits the target width, and scaledWidth is the source
                // width after fitting the target height; comparing scaledWidth with width shows
                // which side overflows.
                float ratioH = width / (float) bitmapWidth;
                int scaledWidth = (int)(bitmapWidth * (height / bitmapHeight));

                int x = 0;
                int y;
                // 按比例缩放填满目标区域，超出部分居中裁剪
                if (width > scaledWidth) {
                    // Source relatively taller: fit the width and centre vertically; e.g. a
                    // 100x100 target and a 100x200 source give scaledHeight 200, y = -50 and rect
                    // (0,-50,100,150).
                    int scaledHeight = (int)(bitmapHeight * ratioH);
                    y = (height - scaledHeight) / 2;
                    height = scaledHeight + y;
                } else {
                    if (width < scaledWidth) {
                        // Source relatively wider: x goes negative to centre; e.g. a 100x100
                        // target and a 200x100 source give scaledWidth 200, x = -50 and rect
                        // (-50,0,150,100). Equal aspect ratios use the full target rect.
                        x = (width - scaledWidth) / 2;
                        width = scaledWidth + x;
                    }
                    y = 0;
                }
                canvas.drawBitmap(bitmap, null, new Rect(x, y, width, height), null);

                // Stored only after a successful draw, for reuse as inBitmap on the next frame.
                mBitmapReference = new WeakReference<>(bitmap);

            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
            return true;
        }

        private Bitmap decodeBitmapFrame(int index) throws Throwable {
            // An index outside mFrames throws here, and renderFrame's catch handles it.
            String path = mFrames.get(index);
            Bitmap b = null;
            if (mFrameSource == FrameSource.Sdcard) {
                // Both paths decode with the shared options, so the bounds pass, the sample size
                // and inBitmap apply to .ecp files as well.
                if (path.endsWith(".ecp")) {
                    b = decrypt(path);
                } else {
                    b = BitmapFactory.decodeFile(path, options);
                }
            } else if (mFrameSource == FrameSource.Assets) {
                InputStream in = AppUtils.getInstance().getAppContext().getResources().getAssets().open(path);
                try {
                    b = BitmapFactory.decodeStream(in, null, options);
                } finally {
                    // Closed in finally so the asset stream is released even when decoding throws.
                    in.close();
                }
            }
            return b;
        }

        private Bitmap decrypt(String path) {
            byte[] b = FileUtils.fileToBytes(path);
            // Each of the first 100 bytes is XOR-ed with its own index before the whole array is
            // decoded as an ordinary image.
            for (int i = 0; i < 100; ++i) {
                b[i] ^= i;
            }
            InputStream is = null;
            Bitmap bitmap;
            try {
                is = new ByteArrayInputStream(b);
                bitmap = BitmapFactory.decodeStream(is, null, options);
            } catch (Throwable t) {
                t.printStackTrace();
                // A decode failure is logged and returns null to decodeBitmapFrame.
                return null;
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
            }
            return bitmap;
        }

        @Override
        public void setBounds(Rect bounds) {

        }

        @Override
        public int getIntrinsicWidth() {
            // -1 is the Drawable convention for having no intrinsic size.
            return -1;
        }

        @Override
        public int getIntrinsicHeight() {
            return -1;
        }

    }

    public static class FrameAnimationInformation implements AnimationInformation {

        private final List<String> mFrames;
        private final int mLoopCount;
        private final int mAnimationDurationMs;

        public FrameAnimationInformation(List<String> frames, int duration, boolean loop) {
            mFrames = frames;
            mAnimationDurationMs = duration;
            // In Fresco's AnimationInformation a loop count of 0 means repeat forever, and 1 means
            // play once.
            mLoopCount = loop ? 0 : 1;
        }

        @Override
        public int getFrameCount() {
            return mFrames.size();
        }

        @Override
        public int getFrameDurationMs(int frameNumber) {
            // Every frame gets the same duration; e.g. 10 frames at 100 ms make a one-second
            // cycle.
            return mAnimationDurationMs;
        }

        @Override
        public int getLoopCount() {
            return mLoopCount;
        }
    }
}
