/*
 * Runs a repeating 1.5 second animator from 0 to 1 while attached. On each frame it redraws the
 * children and then a soft white band on top of them, placed by that fraction. The animator is
 * made on attach and cancelled on detach, so no frames are requested while the view is off the
 * window.
 */
package qsbk.app.common.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Draws a light band sweeping across its children, over and over, while it is shown.
 */
public class ShimmerLayout extends FrameLayout {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator mAnimator;
    private float mProgress;

    public ShimmerLayout(Context context) {
        this(context, null);
    }

    public ShimmerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.setDuration(1500);
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mProgress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int width = getWidth();
        if (width == 0) {
            return;
        }
        float band = width / 3f;
        // The band enters fully off the left edge and leaves fully off the right. Width 300 gives
        // a band of 100 that starts at -100 at the beginning, at 100 halfway and at 300 at the
        // end.
        float start = -band + (width + band) * mProgress;
        // The gradient runs transparent, faint white, then transparent across the band. It is
        // drawn after super.dispatchDraw so it sits over the children.
        mPaint.setShader(new LinearGradient(start, 0, start + band, 0,
                new int[]{0x00FFFFFF, 0x66FFFFFF, 0x00FFFFFF}, null, Shader.TileMode.CLAMP));
        canvas.drawRect(start, 0, start + band, getHeight(), mPaint);
    }
}
