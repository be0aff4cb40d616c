/*
 * Draws an optional tag drawable at its intrinsic size in the bottom-right corner inside the
 * padding, on top of the image drawn by the superclass; setTypeImageResouce swaps or removes the
 * tag and redraws.
 */
package qsbk.app.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;

import com.facebook.drawee.generic.GenericDraweeHierarchy;

/**
 * A drawee that can draw a small type tag (gif, long image, ...) in its bottom-right corner.
 */
public class QBImageView extends QBDraweeView {

    private Drawable mTypeDrawable;
    private int mTypeResId;

    public QBImageView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
    }

    public QBImageView(Context context) {
        super(context);
    }

    public QBImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QBImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public QBImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /** 0 removes the tag. */
    public void setTypeImageResouce(int resId) {
        // The same id skips reloading the drawable and redrawing.
        if (resId == mTypeResId) {
            return;
        }
        mTypeResId = resId;
        mTypeDrawable = resId == 0 ? null : ContextCompat.getDrawable(getContext(), resId);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mTypeDrawable != null) {
            int w = mTypeDrawable.getIntrinsicWidth();
            int h = mTypeDrawable.getIntrinsicHeight();
            int right = getWidth() - getPaddingRight();
            int bottom = getHeight() - getPaddingBottom();
            // Bounds are set on every draw so the tag follows size and padding changes; in a
            // 200x200 view without padding, a 40x20 tag gets bounds 160,180 to 200,200.
            mTypeDrawable.setBounds(right - w, bottom - h, right, bottom);
            mTypeDrawable.draw(canvas);
        }
    }
}
