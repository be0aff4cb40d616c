/*
 * Shows a floating promo image with an optional close button for a splash ad item, and slides a
 * view sideways as a list scrolls. setData prefetches the item's picture into the Fresco bitmap
 * cache, and only the prefetch's new-result callback calls display, which makes the layout visible
 * and binds a controller to the image view. When that image is first set for a given item id, a
 * scale animation plays once, remembered in shared preferences. The nested scroll listener slides
 * a target view out to the right while a list scrolls and back in after it idles. Its enabled flag
 * is the state shared between the listener and its two runnables.
 */
package qsbk.app.common.widget;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.growingio.android.sdk.autoburry.VdsAgent;

import qsbk.app.R;
import qsbk.app.utils.SharePreferenceUtils;
import qsbk.app.utils.SplashAdManager;
import qsbk.app.utils.ToastAndDialog;

public class FloatEventLayout extends FrameLayout {
    /**
     * Holds the latest prefetch so it can be closed when the view leaves the window.
     */
    DataSource<Void> dataSource;
    QBImageView mImageView;
    ImageView mCloseView;
    SplashAdManager.SplashAdItem mItem;
    public FloatEventLayout(Context context) {
        this(context, null);
    }

    public FloatEventLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatEventLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // attachToRoot is true, so the inflated children belong to this frame and the findViewById
        // calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.layout_float_event, this, true);
        mImageView = findViewById(R.id.image);
        mCloseView = findViewById(R.id.close);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Still null if setData never ran or returned early.
        if(dataSource != null) {
            dataSource.close();
        }
    }

    public void setData(final SplashAdManager.SplashAdItem item) {
        // An early return leaves any earlier mItem in place; closed items are never loaded.
        if(item == null || item.isClosed()) {
            return;
        }
        mItem = item;
        ImageRequest imageRequest = ImageRequest.fromUri(item.picUrl);
        dataSource = Fresco.getImagePipeline()
                .prefetchToBitmapCache(imageRequest, null);
        // The UI-thread executor lets the callback touch views; it runs inline when already on the
        // UI thread.
        dataSource.subscribe(new PrefetchSubscriber(),
                UiThreadImmediateExecutorService.getInstance());

        mCloseView.setVisibility(mItem.allowClose ? VISIBLE : GONE);
        mCloseView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Only notifies the item; this layout does not hide itself here.
                mItem.onClose();
            }
        });
    }

    /**
     * Bridges prefetch to display: a new result shows the image, while a failure does nothing, so
     * display is never reached.
     */
    class PrefetchSubscriber extends BaseDataSubscriber {

        @Override
        protected void onNewResultImpl(DataSource dataSource) {
            display();

        }

        @Override
        protected void onFailureImpl(DataSource dataSource) {

        }

    }

    /**
     * Called from the prefetch callback, after mItem was set by setData.
     */
    private void display() {
        if(mItem == null) {
            return;
        }
        setVisibility(VISIBLE);
        VdsAgent.onSetViewVisibility(this, VISIBLE);
        ImageRequest imageRequest = ImageRequest.fromUri(mItem.picUrl);
        // Requests the same URI the prefetch put in the bitmap cache; passing the old controller
        // lets Fresco reuse it instead of starting fresh.
        AbstractDraweeController newController =
                Fresco.newDraweeControllerBuilder()
                        .setImageRequest(imageRequest)
                        .setControllerListener(new MyControllerListener())
                        .setAutoPlayAnimations(true)
                        .setOldController(mImageView.getController())
                        .build();
        mImageView.setController(newController);
    }

    public class MyControllerListener extends BaseControllerListener<ImageInfo> {

        @Override
        public void onFinalImageSet(String s, ImageInfo imageInfo, Animatable animatable) {
            // Both final and intermediate images go through one path, so the animation check runs
            // on whichever arrives first.
            onIntermediateImageSet(s, imageInfo);
        }

        @Override
        public void onIntermediateImageSet(String s, ImageInfo imageInfo) {
            if(mItem == null) {
                return;
            }
            // play the scale animation only once per item
            if (!SharePreferenceUtils.getSharePreferencesBoolValue("activity_notification_anim_" + mItem.id)) {
                // The flag is written before the animation starts and is keyed by item id, for
                // example id 7 gives "activity_notification_anim_7". A later final image, or a
                // later setData with the same id, finds it set and skips the animation.
                SharePreferenceUtils.setSharePreferencesValue("activity_notification_anim_" + mItem.id, true);
                Animation scaleAnimaiton = AnimationUtils.loadAnimation(getContext(), R.anim.activity_btn_scale);
                scaleAnimaiton.setInterpolator(new ToastAndDialog.Lofter());
                mImageView.startAnimation(scaleAnimaiton);
            }
        }

        @Override
        public void onFailure(String s, Throwable throwable) {

        }

    }

    /**
     * Milliseconds: the slide length passed to setDuration.
     */
    private static final int ANIMATION_DURATION = 200;
    /**
     * Milliseconds the list must stay idle before the view slides back in.
     */
    private static final int ANIMATION_DELAY = 1000;

    /**
     * Subclasses gate all behavior through handleScrollEvent; onScroll is ignored.
     */
    public abstract static class FloatScrollListener implements AbsListView.OnScrollListener {
        final SlideRightInTask in;
        final SlideRightOutTask out;
        View targetView;
        /**
         * The in task makes the view VISIBLE when its animation starts, and the out task makes it
         * GONE when its animation ends. The run checks in each task depend on this.
         */
        public FloatScrollListener(View view) {
            targetView = view;
            in = new SlideRightInTask(targetView, ANIMATION_DURATION, new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    targetView.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(targetView, View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            out = new SlideRightOutTask(targetView, ANIMATION_DURATION, new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    targetView.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(targetView, View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // When the subclass returns false, nothing changes: no posts are made or cancelled.
            if(!handleScrollEvent()) {
                return;
            }
            TranslateAnimation inAnim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1f,
                    Animation.RELATIVE_TO_SELF, 0f,
                    Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f);
            TranslateAnimation outAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_PARENT, 1f,
                    Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f);
            inAnim.setDuration(ANIMATION_DURATION);
            outAnim.setDuration(ANIMATION_DURATION);

            // Example: scrolling stops at time t, so the in task runs at t+1000 and slides for 200
            // ms. If scrolling resumes before then, the else branch removes the pending in task.
            if(scrollState == SCROLL_STATE_IDLE) {
                targetView.removeCallbacks(out);
                targetView.setEnabled(true);
                targetView.postDelayed(in, ANIMATION_DELAY);
            } else {
                targetView.removeCallbacks(in);
                // Only the first non-idle state after idle posts out, because enabled is then set
                // false. That happens before the posted task runs, so out's !isEnabled check
                // passes.
                if(targetView.isEnabled()) {
                    targetView.post(out);
                }
                targetView.setEnabled(false);
            }
        }

        /**
         * Decides per event whether this listener reacts at all.
         */
        protected abstract boolean handleScrollEvent();

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }

        public static class SlideRightInTask implements Runnable {
            View view;
            /**
             * Starts one parent width to the right of the view's spot and ends at its own
             * position.
             */
            TranslateAnimation inAnim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1f,
                    Animation.RELATIVE_TO_SELF, 0f,
                    Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f);

            public SlideRightInTask(View view) {
                this(view, 0, null);
            }
            public SlideRightInTask(View view, int duration, Animation.AnimationListener animationListener) {
                this.view = view;
                // A zero or negative duration keeps the animation's default length.
                if(duration > 0) {
                    inAnim.setDuration(duration);
                }
                if(animationListener != null) {
                    inAnim.setAnimationListener(animationListener);
                }
            }
            @Override
            public void run() {
                // Enabled means the list is idle; the GONE check stops a replay when the view is
                // already showing.
                if(view.isEnabled()) {
                    if (view.getVisibility() == View.GONE) {
                        view.startAnimation(inAnim);
                    }
                }
            }
        }
        public static class SlideRightOutTask implements Runnable {
            View view;
            /**
             * Moves from the view's own position to one parent width to the right.
             */
            TranslateAnimation outAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_PARENT, 1f,
                    Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f);

            public SlideRightOutTask(View view) {
                this(view, 0, null);
            }
            public SlideRightOutTask(View view, int duration, Animation.AnimationListener animationListener) {
                this.view = view;
                if(duration > 0) {
                    outAnim.setDuration(duration);
                }
                if(animationListener != null) {
                    outAnim.setAnimationListener(animationListener);
                }
            }
            @Override
            public void run() {
                // Runs only while scrolling (disabled) and while the view is still showing, so a
                // view that is already GONE is not animated again.
                if(view.getVisibility() != View.GONE && !view.isEnabled()) {
                    view.startAnimation(outAnim);
                }
            }
        }
    }
}
