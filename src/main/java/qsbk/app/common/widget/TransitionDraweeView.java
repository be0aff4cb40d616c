/*
 * Animates only its view transform. The view stays laid out at mAfterBounds while translation and
 * scale make it look as if it sits at the starting bounds, and one ValueAnimator moves them to
 * identity over 300 ms. The setters must be called before startEnterAnim, which reads the bounds
 * and scale types once. The image uses the pre scale type during the flight and the after scale
 * type at the end. The caller's SimpleAnimationListener gets both the lifecycle and the per-frame
 * callbacks.
 */
package qsbk.app.common.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * The picture that flies from a list item to its full-screen place when a detail screen opens:
 * it moves and scales from the "pre" bounds (screen coordinates of the item) to the "after"
 * bounds (where this view is laid out).
 */
public class TransitionDraweeView extends SimpleDraweeView {

    /** Empty AnimatorListener and AnimatorUpdateListener to override as needed. */
    public static class SimpleAnimationListener implements Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener {
        @Override
        public void onAnimationStart(Animator animator) {
        }

        @Override
        public void onAnimationEnd(Animator animator) {
        }

        @Override
        public void onAnimationCancel(Animator animator) {
        }

        @Override
        public void onAnimationRepeat(Animator animator) {
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
        }
    }

    private static final long ANIM_DURATION = 300;

    private Rect mPreBounds;
    private Rect mPreVisibleBounds;
    private Rect mAfterBounds;
    private ScalingUtils.ScaleType mPreScaleType = ScalingUtils.ScaleType.CENTER_CROP;
    private ScalingUtils.ScaleType mAfterScaleType = ScalingUtils.ScaleType.FIT_CENTER;
    private SimpleAnimationListener mListener;

    public TransitionDraweeView(Context context) {
        super(context);
    }

    public TransitionDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TransitionDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setPreBounds(Rect bounds) {
        mPreBounds = bounds;
    }

    /** The part of the list item that was visible; the flight starts clipped to it. */
    public void setPreVisibleBounds(Rect bounds) {
        mPreVisibleBounds = bounds;
    }

    public void setAfterBounds(Rect bounds) {
        mAfterBounds = bounds;
    }

    public void setPreScaleType(ScalingUtils.ScaleType scaleType) {
        mPreScaleType = scaleType;
    }

    public void setAfterScaleType(ScalingUtils.ScaleType scaleType) {
        mAfterScaleType = scaleType;
    }

    public void setOnEnterAnimListener(SimpleAnimationListener listener) {
        mListener = listener;
    }

    public long getAnimDuration() {
        return ANIM_DURATION;
    }

    public void startEnterAnim() {
        // The visible part is used over the full item bounds, so a partly scrolled-off item starts
        // from what was on screen.
        final Rect from = mPreVisibleBounds != null ? mPreVisibleBounds : mPreBounds;
        final Rect to = mAfterBounds;
        // With no start, no target or a zero-sized target, there is nothing to interpolate and the
        // scale factors below would divide by zero. The final scale type is applied at once, and a
        // zero-length animator still delivers start and end callbacks to the listener.
        if (from == null || to == null || to.width() == 0 || to.height() == 0) {
            getHierarchy().setActualImageScaleType(mAfterScaleType);
            if (mListener != null) {
                ValueAnimator done = ValueAnimator.ofFloat(1f, 1f);
                done.setDuration(0);
                done.addListener(mListener);
                done.start();
            }
            return;
        }
        // Scaling around the top-left corner keeps that corner at the translated point, which the
        // translation below relies on.
        setPivotX(0);
        setPivotY(0);
        getHierarchy().setActualImageScaleType(mPreScaleType);
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(ANIM_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = animation.getAnimatedFraction();
                float left = from.left + (to.left - from.left) * f;
                float top = from.top + (to.top - from.top) * f;
                float width = from.width() + (to.width() - from.width()) * f;
                float height = from.height() + (to.height() - from.height()) * f;
                // Translation is relative to the laid-out position and scale is relative to the
                // target size. Going from (0,100)-(200,300) to (0,0)-(400,400) starts at
                // translationY 100 and scale 0.5, and ends at 0 and 1.
                setTranslationX(left - to.left);
                setTranslationY(top - to.top);
                setScaleX(width / to.width());
                setScaleY(height / to.height());
            }
        });
        // Added before the caller's listener, so the after scale type is already set when the
        // caller's onAnimationEnd runs. onAnimationEnd also follows a cancel.
        animator.addListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animator animator) {
                getHierarchy().setActualImageScaleType(mAfterScaleType);
            }
        });
        if (mListener != null) {
            animator.addListener(mListener);
            animator.addUpdateListener(mListener);
        }
        animator.start();
    }
}
