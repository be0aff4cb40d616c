/*
 * Animates a Fresco image back and forth between two scale types. startTransform blends the two
 * scale types in an InterpolatingScaleType and drives the blend value from a ValueAnimator that
 * reverses forever. On each frame it applies the blended type to the hierarchy and redraws.
 * stopTransform cancels the animator, and detaching from the window calls it.
 */
package qsbk.app.live.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;

public class TransformImageView extends SimpleDraweeView {
    /**
     * Holds only the animator from the latest startTransform; stopTransform acts on this one
     * alone.
     */
    private ValueAnimator animator;

    public TransformImageView(Context context) {
        super(context);
    }

    public TransformImageView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
    }

    public TransformImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TransformImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 开始动画
     */
    public void startTransform(ScalingUtils.ScaleType scale1, ScalingUtils.ScaleType scale2) {
        final ScalingUtils.InterpolatingScaleType interpolatingScaleType = new ScalingUtils.InterpolatingScaleType(scale1, scale2);
        // Values 0..1 are passed to InterpolatingScaleType as the blend value and then mirrored by
        // REVERSE, so each direction takes 10 s.
        animator = ValueAnimator.ofFloat(0, 1);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                interpolatingScaleType.setValue((float) animation.getAnimatedValue());
                GenericDraweeHierarchy hierarchy = getHierarchy();
                if (hierarchy != null) {
                    // The same object is set on every frame with a new value, and invalidate
                    // forces a redraw that uses it.
                    hierarchy.setActualImageScaleType(interpolatingScaleType);
                    invalidate();
                }
            }
        });
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setDuration(10000);
        animator.start();
    }

    /**
     * 停止动画
     */
    public void stopTransform() {
        if (animator != null && animator.isRunning()) {
            // Cancels only a running animator and then drops the reference; if the animator is not
            // running, the reference is kept.
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopTransform();
    }
}
