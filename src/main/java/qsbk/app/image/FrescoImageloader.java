/*
 * Loads images through Fresco's pipeline for views and for direct callers. Every displayImage and
 * displayAvatar overload ends in the ten-argument displayImage, which builds its ImageRequest with
 * buildRequest. A Drawee view gets its placeholder, failure image and rounding set on its
 * hierarchy, plus a new controller. A plain ImageView shows the placeholder, then receives a
 * bitmap copy through loadInto. loadInto tags the view with the request URI, so a late result for
 * a URL the view no longer shows is dropped. Fresco must be initialized through init before the
 * other methods are used.
 */
package qsbk.app.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import com.facebook.binaryresource.BinaryResource;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.CacheKey;
import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.GenericDraweeView;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.core.DefaultExecutorSupplier;
import com.facebook.imagepipeline.core.ExecutorSupplier;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.facebook.imagepipeline.request.Postprocessor;

import java.io.File;

import io.reactivex.Single;
import qsbk.app.QsbkApp;
import qsbk.app.R;
import qsbk.app.core.net.UrlConstants;
import qsbk.app.utils.ImageUtils;

/**
 * Loads pictures through Fresco. Drawee views get a controller; a plain ImageView gets the decoded
 * bitmap once it is ready.
 */
public class FrescoImageloader {

    /** Fills the width and keeps the top edge, for long images. */
    public static final ScalingUtils.ScaleType SCALE_CENTER_TOP = new ScalingUtils.AbstractScaleType() {
        @Override
        public void getTransformImpl(Matrix outTransform, Rect parentRect, int childWidth, int childHeight,
                                     float focusX, float focusY, float scaleX, float scaleY) {
            // The larger scale makes the image cover the whole parent. For a 100x100 parent and a
            // 50x200 image, scaleX is 2 and scaleY is 0.5, so the scale is 2. That gives a 100x400
            // image, with dx = 0 + (100 - 100) * 0.5 = 0.
            float scale = Math.max(scaleX, scaleY);
            float dx = parentRect.left + (parentRect.width() - childWidth * scale) * 0.5f;
            outTransform.setScale(scale, scale);
            // Adding 0.5 before the int cast rounds dx to the nearest pixel. The vertical offset
            // is the parent's top, so any overflow is cut from the bottom.
            outTransform.postTranslate((int) (dx + 0.5f), parentRect.top);
        }

        @Override
        public String toString() {
            return "center_top";
        }
    };

    /**
     * Pipeline callbacks run off the main thread. This handler brings view updates back onto it.
     */
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());
    private static ExecutorSupplier sExecutorSupplier;

    /** Starts Fresco with the app's pipeline (HTTP-DNS aware OkHttp fetcher, disk and memory caches). */
    public static void init(Context context) {
        // A second call is skipped, so the first configuration stays in force.
        if (!Fresco.hasBeenInitialized()) {
            Fresco.initialize(context, ImagePipelineConfigUtils.getDefaultImagePipelineConfig(context));
        }
    }

    /**
     * Synchronized so concurrent first calls create only one supplier, sized to the processor
     * count.
     */
    public static synchronized ExecutorSupplier getExecutorSupplier() {
        if (sExecutorSupplier == null) {
            sExecutorSupplier = new DefaultExecutorSupplier(Runtime.getRuntime().availableProcessors());
        }
        return sExecutorSupplier;
    }

    public static Uri get(String url) {
        if (TextUtils.isEmpty(url)) {
            return Uri.EMPTY;
        }
        if (url.startsWith("/")) {
            return Uri.fromFile(new File(url));
        }
        return Uri.parse(UrlConstants.resolve(url));
    }

    public static String getDrawableUri(int resId) {
        return "res://" + QsbkApp.getInstance().getPackageName() + "/" + resId;
    }

    public static void displayImage(ImageView view, String url) {
        // Defaults: no placeholder, no failure image, no rounding, no postprocessor, animations
        // play, natural size.
        displayImage(view, url, null, null, false, 0, null, true, 0, 0);
    }

    public static void displayImage(ImageView view, String url, int placeholderRes) {
        displayImage(view, url, drawable(view, placeholderRes));
    }

    public static void displayImage(ImageView view, String url, Drawable placeholder) {
        displayImage(view, url, placeholder, null, false, 0, null, true, 0, 0);
    }

    public static void displayImage(ImageView view, String url, Drawable placeholder, boolean autoPlay) {
        displayImage(view, url, placeholder, null, false, 0, null, autoPlay, 0, 0);
    }

    public static void displayImage(ImageView view, String url, Drawable placeholder, Drawable failure) {
        displayImage(view, url, placeholder, failure, false, 0, null, true, 0, 0);
    }

    public static void displayImage(ImageView view, String url, int placeholderRes, int failureRes) {
        displayImage(view, url, drawable(view, placeholderRes), drawable(view, failureRes));
    }

    public static void displayImage(ImageView view, String url, Drawable placeholder, boolean autoPlay, int width, int height) {
        displayImage(view, url, placeholder, null, false, 0, null, autoPlay, width, height);
    }

    public static void displayImage(ImageView view, String url, int placeholderRes, int failureRes, boolean circle, int cornerRadius) {
        displayImage(view, url, drawable(view, placeholderRes), drawable(view, failureRes), circle, cornerRadius, null, true, 0, 0);
    }

    /**
     * @param circle       crop to a circle
     * @param cornerRadius rounded corners in pixels, 0 for none
     * @param autoPlay     start animated images (GIF, WebP) when loaded
     * @param width        resize target, 0 for the natural size
     */
    public static void displayImage(ImageView view, String url, Drawable placeholder, Drawable failure, boolean circle,
                                    int cornerRadius, Postprocessor postprocessor, boolean autoPlay, int width, int height) {
        if (view == null) {
            return;
        }
        // Circle wins over cornerRadius. With neither, rounding stays null, which clears rounding
        // left on the view from an earlier load.
        RoundingParams rounding = null;
        if (circle) {
            rounding = RoundingParams.asCircle();
        } else if (cornerRadius > 0) {
            rounding = RoundingParams.fromCornersRadius(cornerRadius);
        }
        // buildRequest returns null for an empty url. Both branches below handle that case.
        ImageRequest request = buildRequest(url, postprocessor, width, height);
        if (view instanceof GenericDraweeView) {
            GenericDraweeView drawee = (GenericDraweeView) view;
            GenericDraweeHierarchy hierarchy = drawee.getHierarchy();
            // Every hierarchy field is set, even to null, so a recycled view keeps nothing from
            // its previous image.
            hierarchy.setPlaceholderImage(placeholder);
            hierarchy.setFailureImage(failure);
            hierarchy.setRoundingParams(rounding);
            // Passing the old controller lets Fresco reuse it for a recycled view.
            PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder()
                    .setOldController(drawee.getController())
                    .setAutoPlayAnimations(autoPlay);
            // A null request gives a controller with no image, so the placeholder stays shown.
            builder.setImageRequest(request);
            drawee.setController(builder.build());
        } else {
            view.setImageDrawable(placeholder);
            // The tag is cleared first. A pending result for an earlier URL then fails the check
            // in loadInto, even when the new url is empty and no load starts.
            view.setTag(R.id.image_loader_uri, null);
            if (request != null) {
                loadInto(view, request, failure);
            }
        }
    }

    public static void displayAvatar(ImageView view, String url) {
        displayAvatar(view, url, 0, true, 0, 0);
    }

    public static void displayAvatar(ImageView view, String url, int defaultRes) {
        displayAvatar(view, url, defaultRes, true, 0, 0);
    }

    public static void displayAvatar(ImageView view, String url, int defaultRes, boolean circle, int cornerRadius) {
        displayAvatar(view, url, defaultRes, circle, cornerRadius, 0);
    }

    public static void displayAvatar(ImageView view, String url, int defaultRes, boolean circle, int cornerRadius, int size) {
        // A defaultRes of 0 gives no placeholder. The same drawable also serves as the failure
        // image. Animations stay still, and size is used for both sides of the resize, with 0
        // keeping the natural size.
        Drawable placeholder = drawable(view, defaultRes);
        displayImage(view, url, placeholder, placeholder, circle, cornerRadius, null, false, size, size);
    }

    public static void displayCircleAvatar(ImageView view, Uri uri) {
        displayAvatar(view, uri == null ? null : uri.toString());
    }

    public static void displayAvatarBorder(ImageView view, Uri uri, int defaultRes, boolean circle, int borderWidth, int borderColor) {
        // The corner radius is passed as 0, so any rounding here comes only from circle.
        displayAvatar(view, uri == null ? null : uri.toString(), defaultRes, circle, 0);
        if (view instanceof GenericDraweeView) {
            GenericDraweeHierarchy hierarchy = ((GenericDraweeView) view).getHierarchy();
            // This reads back what displayAvatar just set: a circle when circle is true, otherwise
            // null. In the null case a fresh RoundingParams carries only the border.
            RoundingParams rounding = hierarchy.getRoundingParams();
            if (rounding == null) {
                rounding = new RoundingParams();
            }
            rounding.setBorder(borderColor, borderWidth);
            hierarchy.setRoundingParams(rounding);
        }
    }

    public static void loadBitmapToImage(ImageView view, String url) {
        displayImage(view, url);
    }

    public static void prefetchToBitmapCache(String url) {
        ImageRequest request = buildRequest(url, null, 0, 0);
        if (request != null) {
            // The decoded result goes into the bitmap cache for later display. An empty url does
            // nothing.
            Fresco.getImagePipeline().prefetchToBitmapCache(request, null);
        }
    }

    /**
     * The file in Fresco's main disk cache that holds the encoded image, or null when it is not cached.
     */
    public static File getDiskCacheFile(Uri uri) {
        if (uri == null) {
            return null;
        }
        // The cache key is built the same way the pipeline keys encoded images, so a file cached
        // for this URL is found. A missing entry, or one that is not file-backed, gives null.
        ImageRequest request = ImageRequest.fromUri(get(uri.toString()));
        CacheKey key = DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(request, null);
        BinaryResource resource = ImagePipelineFactory.getInstance().getMainFileCache().getResource(key);
        if (resource instanceof FileBinaryResource) {
            return ((FileBinaryResource) resource).getFile();
        }
        return null;
    }

    /**
     * Emits a copy of the decoded bitmap (the pipeline's own is recycled with its reference).
     */
    public static Single<Bitmap> getBitmap(final String url) {
        // The fetch starts when the Single is subscribed, and each subscription starts its own
        // fetch.
        return Single.create(emitter -> {
            ImageRequest request = buildRequest(url, null, 0, 0);
            // An empty url ends the Single with an error instead of never emitting.
            if (request == null) {
                emitter.onError(new IllegalArgumentException("empty url"));
                return;
            }
            DataSource<CloseableReference<CloseableImage>> source = Fresco.getImagePipeline().fetchDecodedImage(request, null);
            source.subscribe(new BaseBitmapDataSubscriber() {
                @Override
                protected void onNewResultImpl(Bitmap bitmap) {
                    if (bitmap == null) {
                        emitter.onError(new IllegalStateException("no bitmap for " + url));
                    } else {
                        // When getConfig returns null, the copy falls back to ARGB_8888. The copy
                        // is immutable.
                        emitter.onSuccess(bitmap.copy(bitmap.getConfig() == null ? Bitmap.Config.ARGB_8888 : bitmap.getConfig(), false));
                    }
                }

                @Override
                protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                    Throwable cause = dataSource.getFailureCause();
                    // The pipeline's own failure cause is passed on when there is one.
                    emitter.onError(cause != null ? cause : new IllegalStateException("load failed: " + url));
                }
            }, CallerThreadExecutor.getInstance());
        });
    }

    public static Single<byte[]> url2WXShareBitmapByteArray(String url) {
        // Any error from getBitmap passes through without reaching the conversion.
        return getBitmap(url).map(ImageUtils::bmpToWXShareByteArray);
    }

    private static ImageRequest buildRequest(String url, Postprocessor postprocessor, int width, int height) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(get(url));
        if (postprocessor != null) {
            builder.setPostprocessor(postprocessor);
        }
        // Resizing happens only when both sides are positive. The avatar path passes the same size
        // for both.
        if (width > 0 && height > 0) {
            builder.setResizeOptions(new ResizeOptions(width, height));
        }
        return builder.build();
    }

    private static void loadInto(final ImageView view, final ImageRequest request, final Drawable failure) {
        // The tag is set before the fetch starts, so the check below matches this request until
        // the view is given another URL.
        view.setTag(R.id.image_loader_uri, request.getSourceUri());
        Fresco.getImagePipeline().fetchDecodedImage(request, null).subscribe(new BaseBitmapDataSubscriber() {
            @Override
            protected void onNewResultImpl(Bitmap bitmap) {
                if (bitmap == null) {
                    return;
                }
                // The copy is made inside the callback because the pipeline's bitmap is only
                // usable until this callback returns.
                final Bitmap copy = bitmap.copy(bitmap.getConfig() == null ? Bitmap.Config.ARGB_8888 : bitmap.getConfig(), false);
                sMainHandler.post(() -> {
                    // The bitmap is set only if the view still carries this request's URI. A view
                    // reused for another URL, or cleared by displayImage, has a different tag or
                    // null.
                    if (request.getSourceUri().equals(view.getTag(R.id.image_loader_uri))) {
                        view.setImageBitmap(copy);
                    }
                });
            }

            @Override
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                // Without a failure drawable, the placeholder set by displayImage stays.
                if (failure != null) {
                    sMainHandler.post(() -> view.setImageDrawable(failure));
                }
            }
        }, CallerThreadExecutor.getInstance());
    }

    private static Drawable drawable(ImageView view, int resId) {
        // A resId of 0 or a null view gives null, which every caller treats as no drawable.
        return resId == 0 || view == null ? null : view.getResources().getDrawable(resId);
    }
}
