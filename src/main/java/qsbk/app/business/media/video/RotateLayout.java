package qsbk.app.business.media.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Shows its children turned by a multiple of 90 degrees, laid out as in a FrameLayout; at 90 or
 * 270 they get this layout's height as their width and the other way round (a sideways
 * full-screen player with its seek bar).
 */
public class RotateLayout extends FrameLayout {

    private int mAngle;

    public RotateLayout(Context context) {
        super(context);
    }

    public RotateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RotateLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int getAngle() {
        return mAngle;
    }

    public void setAngle(int angle) {
        if (angle != mAngle) {
            mAngle = angle;
            requestLayout();
            invalidate();
        }
    }

    private boolean isSideways() {
        return Math.abs(mAngle) % 180 == 90;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (isSideways()) {
            super.onMeasure(heightMeasureSpec, widthMeasureSpec);
            setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /** The children are laid out as in a frame of the turned size, then that frame is turned about this layout's centre. */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        int frameWidth = isSideways() ? height : width;
        int frameHeight = isSideways() ? width : height;
        super.onLayout(changed, 0, 0, frameWidth, frameHeight);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.offsetLeftAndRight((width - frameWidth) / 2);
            child.offsetTopAndBottom((height - frameHeight) / 2);
            child.setPivotX(width / 2f - child.getLeft());
            child.setPivotY(height / 2f - child.getTop());
            child.setRotation(mAngle);
        }
    }
}
