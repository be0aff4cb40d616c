/*
 * Loads images with Fresco. Drawee views get a uri or a controller directly. Other image views
 * receive a bitmap copy from getCacheBitmap, which fetches the decoded image and calls back on the
 * main thread. An empty or null url becomes a null uri: a drawee then shows nothing, and a bitmap
 * request calls fail at once.
 */
package qsbk.app.core.provider;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.postprocessors.BlurPostProcessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import qsbk.app.core.R;

/**
 * Loads the images of the core part with Fresco.
 */
public class ImageProvider {

    public interface BitmapCallback {
        void call(Bitmap bitmap);

        void fail();
    }

    private static Uri toUri(String url) {
        return TextUtils.isEmpty(url) ? null : Uri.parse(url);
    }

    public void loadImage(SimpleDraweeView view, String url) {
        view.setImageURI(toUri(url));
    }

    public void loadAvatar(ImageView view, String url) {
        loadAvatar(view, url, true);
    }

    /**
     * Views other than drawee views get the decoded bitmap.
     */
    public void loadAvatar(final ImageView view, String url, boolean circle) {
        if (view instanceof SimpleDraweeView) {
            SimpleDraweeView drawee = (SimpleDraweeView) view;
            // circle true rounds the image to a circle. false sets null rounding, which removes
            // any rounding a recycled view kept from before.
            drawee.getHierarchy().setRoundingParams(circle ? RoundingParams.asCircle() : null);
            drawee.setImageURI(toUri(url));
            return;
        }
        // The old image is cleared first, so a reused view does not show the previous avatar while
        // the new one loads or after it fails.
        view.setImageDrawable(null);
        if (toUri(url) == null) {
            // Clearing the tag makes any load still pending for an earlier url mismatch when it
            // finishes, so it cannot paint over the empty view.
            view.setTag(R.id.image_loader_uri, null);
            return;
        }
        final Object tag = url;
        // The url is the token for this request. The callback sets the bitmap only if the view
        // still holds the same url, so a view rebound to another url before this load ends keeps
        // the newer one.
        view.setTag(R.id.image_loader_uri, tag);
        getCacheBitmap(view.getContext(), url, new BitmapCallback() {
            @Override
            public void call(Bitmap bitmap) {
                if (tag.equals(view.getTag(R.id.image_loader_uri))) {
                    view.setImageBitmap(bitmap);
                }
            }

            // Failure leaves the view empty, as cleared above.
            @Override
            public void fail() {
            }
        });
    }

    public void loadAvatar(SimpleDraweeView view, String url, int cornerRadius) {
        // Fresco takes the radius in pixels, applied to all four corners.
        view.getHierarchy().setRoundingParams(RoundingParams.fromCornersRadius(cornerRadius));
        view.setImageURI(toUri(url));
    }

    public void loadGift(SimpleDraweeView view, String url) {
        loadWebpImage(view, url);
    }

    /**
     * Plays animated images (webp, gif) once loaded.
     */
    public void loadWebpImage(SimpleDraweeView view, String url) {
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(toUri(url))
                .setAutoPlayAnimations(true)
                .setOldController(view.getController())
                .build();
        view.setController(controller);
    }

    public void loadBlurImage(SimpleDraweeView view, String url, int iterations, int blurRadius) {
        Uri uri = toUri(url);
        if (uri == null) {
            // A null uri clears the view rather than keeping a blurred image of an earlier url.
            view.setImageURI((Uri) null);
            return;
        }
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                .setPostprocessor(new BlurPostProcessor(blurRadius, view.getContext(), iterations))
                .build();
        view.setController(Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setOldController(view.getController())
                .build());
    }

    public void prefetchToBitmapCache(Context context, String url) {
        Uri uri = toUri(url);
        if (uri != null) {
            // Fills the decoded bitmap memory cache without binding a view, so a later load of the
            // same url can come from memory.
            Fresco.getImagePipeline().prefetchToBitmapCache(ImageRequest.fromUri(uri), context);
        }
    }

    public void getCacheBitmap(Context context, String url, BitmapCallback callback) {
        Uri uri = toUri(url);
        if (uri == null) {
            callback.fail();
            return;
        }
        getCacheBitmap(context, ImageRequest.fromUri(uri), callback);
    }

    /**
     * Decodes the image and hands over a copy of the bitmap, on the main thread.
     */
    public void getCacheBitmap(Context context, ImageRequest request, final BitmapCallback callback) {
        DataSource<CloseableReference<CloseableImage>> dataSource = Fresco.getImagePipeline().fetchDecodedImage(request, context);
        dataSource.subscribe(new BaseBitmapDataSubscriber() {
            @Override
            protected void onNewResultImpl(Bitmap bitmap) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    // The bitmap belongs to a reference Fresco releases after this callback, so
                    // the receiver gets an immutable copy it can keep. A null config, which some
                    // bitmaps report, falls back to ARGB_8888.
                    callback.call(bitmap.copy(bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888, false));
                } else {
                    callback.fail();
                }
            }

            @Override
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                callback.fail();
            }
        }, UiThreadImmediateExecutorService.getInstance());
    }

    public void clearMemoryCaches() {
        // Only the memory caches are cleared. Images on disk stay and can be decoded again.
        Fresco.getImagePipeline().clearMemoryCaches();
    }
}
