/*
 * A card with a name, a looping frame animation and a background image that pans. init inflates
 * the layout and sets up the animation from frames under the assets name "user_living".
 * setUserInfo sets the name, starts the animation through post and, for a non-empty URL, loads the
 * image with Fresco. Once the final image is set, it starts the TransformImageView blend from a
 * top-aligned to a shifted-up scale type. Detaching stops the pan.
 */
package qsbk.app.live.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.imagepipeline.image.ImageInfo;

import qsbk.app.core.widget.FrameAnimationView;
import qsbk.app.live.R;

public class UserLiveView extends RelativeLayout {
    TextView name;
    TransformImageView userBg;
    FrameAnimationView liveing;

    public UserLiveView(Context context) {
        this(context, null);
    }

    public UserLiveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UserLiveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        View view = View.inflate(getContext(), R.layout.user_live_view, this);
        name = view.findViewById(R.id.name);
        userBg = view.findViewById(R.id.user_bg);
        liveing = view.findViewById(R.id.living);
        liveing.setFramesInAssets("user_living");
        liveing.setFillAfter(true);
        liveing.loop(true);

    }

    public void setUserInfo(String nameStr, String bgUrl) {
        name.setText(nameStr);

        // Posting defers play to a later pass of the view's message queue instead of starting it
        // inside this call.
        liveing.post(new Runnable() {
            @Override
            public void run() {
                liveing.play();
            }
        });

        // A null or empty URL leaves the previous controller and image in place.
        if (!TextUtils.isEmpty(bgUrl)) {
            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().setUri(Uri.parse(bgUrl))
                    .setControllerListener(new BaseControllerListener<ImageInfo>() {
                        @Override
                        public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                            // Runs on every final image set for this controller, starting the
                            // animation only after the image has loaded.
                            userBg.startTransform(new ScaleTypeCenterTop(), new ScaleTypeCenterBottom());
                        }
                    }).setOldController(userBg.getController())
                    .build();
            // Passing the old controller to the builder lets Fresco reuse it for the new request.
            userBg.setController(controller);
        }

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (userBg != null) {
            userBg.stopTransform();
        }
    }

    /**
     * Shares its scale and horizontal centring with ScaleTypeCenterBottom and differs only in the
     * vertical offset, so blending the two moves the image vertically without changing its size.
     */
    public static class ScaleTypeCenterTop extends ScalingUtils.AbstractScaleType {

        @Override
        public void getTransformImpl(Matrix outTransform, Rect parentRect, int childWidth, int childHeight, float focusX, float focusY, float scaleX, float scaleY) {
            // Use the larger scale and center horizontally, aligned to the top.
            float dx = parentRect.left;
            float dy = parentRect.top;
            float scale = scaleX;
            // E.g. parent 100x200 and child 100x100 give scaleX 1 and scaleY 2, so scale is 2 and
            // dx is 0.5 times (100 - 200), i.e. -50, which centres the 200-wide image; when scaleX
            // wins, no horizontal centring is applied.
            if (scaleY > scaleX) {
                scale = scaleY;
                dx += 0.5f * (parentRect.width() - childWidth * scaleY);
            }
            outTransform.setScale(scale, scale);
            // The translation is snapped to whole pixels.
            outTransform.postTranslate((int) (dx + 0.5f), (int) (dy + 0.5f));
        }

    }

    public static class ScaleTypeCenterBottom extends ScalingUtils.AbstractScaleType {

        @Override
        public void getTransformImpl(Matrix outTransform, Rect parentRect, int childWidth, int childHeight, float focusX, float focusY, float scaleX, float scaleY) {
            // Use the larger scale and center horizontally, shifted up by the parent height.
            float dx = parentRect.left;
            // The image top goes one parent height above the parent top, e.g. parent 100x200 and
            // child 100x400 give scale 1 and dy -200, so the image's bottom edge lands on the
            // parent's bottom edge.
            float dy = -parentRect.height();
            float scale = scaleX;
            if (scaleY > scaleX) {
                scale = scaleY;
                dx += 0.5f * (parentRect.width() - childWidth * scaleY);
            }
            outTransform.setScale(scale, scale);
            outTransform.postTranslate((int) (dx + 0.5f), (int) (dy + 0.5f));
        }

    }
}
