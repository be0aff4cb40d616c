/*
 * Keeps a checked flag that can be true only while the view is checkable, and redraws on each
 * change. onDraw paints the picture first. A checked view then gets a translucent black cover and
 * a filled circle near its top-right corner.
 */
package qsbk.app.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.Checkable;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * A picture in a picker that can be checked; a checked one is drawn with a tinted cover and a
 * mark in its corner.
 */
public class CheckedImageView extends SimpleDraweeView implements Checkable {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mCheckable = true;
    private boolean mChecked;

    public CheckedImageView(Context context) {
        super(context);
    }

    public CheckedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setCheckable(boolean checkable) {
        mCheckable = checkable;
        if (!checkable) {
            setChecked(false);
        }
    }

    @Override
    public void setChecked(boolean checked) {
        // A non-checkable view stays unchecked whatever is passed, and unchanged values skip the
        // redraw.
        boolean value = mCheckable && checked;
        if (value != mChecked) {
            mChecked = value;
            invalidate();
        }
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void toggle() {
        setChecked(!mChecked);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mChecked) {
            mPaint.setColor(0x66000000);
            canvas.drawRect(0, 0, getWidth(), getHeight(), mPaint);
            // The radius is a tenth of the shorter side, centered 1.5 radii in from the top and
            // right. For example, a 200x300 view gives radius 20 at (170, 30).
            float radius = Math.min(getWidth(), getHeight()) / 10f;
            mPaint.setColor(0xFFFFBB00);
            canvas.drawCircle(getWidth() - radius * 1.5f, radius * 1.5f, radius, mPaint);
        }
    }
}
