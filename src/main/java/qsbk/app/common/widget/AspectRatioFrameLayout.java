/*
 * Sizes a FrameLayout to a width-to-height ratio. Each public setter hands its value to the nested
 * measurer and requests a new layout only when the measurer reports a change. onMeasure swaps the
 * incoming measure specs for the exact ones the measurer computes, then runs the normal
 * FrameLayout measuring.
 */
package qsbk.app.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A FrameLayout sized to an aspect ratio (width / height), optionally within a max width and
 * height.
 */
public class AspectRatioFrameLayout extends FrameLayout {

    /** Fit the measured box, keeping the ratio. */
    public static final int RESIZE_MODE_FIT = 0;
    /** Width as measured (or the max width), height from the ratio. */
    public static final int RESIZE_MODE_FIXED_WIDTH = 1;
    /** Height as measured (or the max height), width from the ratio. */
    public static final int RESIZE_MODE_FIXED_HEIGHT = 2;

    /**
     * Holds all sizing state. Each setter returns true only when the stored value differs, so
     * repeating the same call never triggers requestLayout.
     */
    private final AspectRatioMeasurer mMeasurer = new AspectRatioMeasurer();

    public AspectRatioFrameLayout(Context context) {
        super(context);
    }

    public AspectRatioFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AspectRatioFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAspectRatio(float ratio) {
        if (mMeasurer.setAspectRatio(ratio)) {
            requestLayout();
        }
    }

    public void setResizeMode(int resizeMode) {
        if (mMeasurer.setResizeMode(resizeMode)) {
            requestLayout();
        }
    }

    public void setMaxWidth(int maxWidth) {
        if (mMeasurer.setMaxWidth(maxWidth)) {
            requestLayout();
        }
    }

    public void setMaxHeight(int maxHeight) {
        if (mMeasurer.setMaxHeight(maxHeight)) {
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are measured against the exact size the ratio yields, not the parent's original
        // constraint.
        int[] spec = mMeasurer.measure(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(spec[0], spec[1]);
    }

    /** The sizing shared with AspectRatioImageView. */
    static class AspectRatioMeasurer {
        /**
         * Zero or negative means no ratio, and measure then returns the specs untouched. The max
         * width and height use zero for no cap.
         */
        private float mAspectRatio;
        private int mResizeMode = RESIZE_MODE_FIT;
        private int mMaxWidth;
        private int mMaxHeight;

        boolean setAspectRatio(float ratio) {
            boolean changed = mAspectRatio != ratio;
            mAspectRatio = ratio;
            return changed;
        }

        boolean setResizeMode(int mode) {
            boolean changed = mResizeMode != mode;
            mResizeMode = mode;
            return changed;
        }

        boolean setMaxWidth(int maxWidth) {
            boolean changed = mMaxWidth != maxWidth;
            mMaxWidth = maxWidth;
            return changed;
        }

        boolean setMaxHeight(int maxHeight) {
            boolean changed = mMaxHeight != maxHeight;
            mMaxHeight = maxHeight;
            return changed;
        }

        int[] measure(int widthMeasureSpec, int heightMeasureSpec) {
            if (mAspectRatio <= 0) {
                return new int[]{widthMeasureSpec, heightMeasureSpec};
            }
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            // A cap replaces the size when the size is larger or the spec gave zero. For example,
            // width 1200 with max 800 becomes 800.
            if (mMaxWidth > 0 && (width == 0 || width > mMaxWidth)) {
                width = mMaxWidth;
            }
            if (mMaxHeight > 0 && (height == 0 || height > mMaxHeight)) {
                height = mMaxHeight;
            }
            // Spec modes are ignored from here on, and both results are returned as EXACTLY. For
            // example, FIXED_WIDTH at width 1000 and ratio 2 gives height 500.
            switch (mResizeMode) {
                case RESIZE_MODE_FIXED_WIDTH:
                    height = (int) (width / mAspectRatio);
                    break;
                case RESIZE_MODE_FIXED_HEIGHT:
                    width = (int) (height * mAspectRatio);
                    break;
                default:
                    // In FIT mode, a box wider than the ratio keeps its height and takes width
                    // from height times ratio. Otherwise, or when height is zero, height comes
                    // from width. For example, 1080x1920 at ratio 16/9 gives height 607.
                    if (height == 0 || (float) width / height > mAspectRatio) {
                        if (height == 0) {
                            height = (int) (width / mAspectRatio);
                        } else {
                            width = (int) (height * mAspectRatio);
                        }
                    } else {
                        height = (int) (width / mAspectRatio);
                    }
                    break;
            }
            return new int[]{MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)};
        }
    }
}
