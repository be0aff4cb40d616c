/*
 * Draws a row of page dots, one child view per page, and gives the selected dot a different
 * background picture. The size, margin and picture setters only store values. setDotCount reads
 * the sizes and margin when it builds the dots, so those must be set before it, while the pictures
 * are read again on every repaint. setSelectedDot only repaints the backgrounds.
 */
package qsbk.app.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * A row of dots marking the page shown.
 */
public class DotView extends LinearLayout {
    private int mDotNormal;
    private int mDotSelected;
    private int mLeftMargin;
    private int mDotWide;
    private int mDotHeight;
    /**
     * Index of the selected dot; an index outside 0 to count-1 leaves every dot normal.
     */
    private int mSelected;

    public DotView(Context context) {
        this(context, null);
    }

    public DotView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    public void setDotNormal(int resId) {
        mDotNormal = resId;
    }

    public void setDotSelected(int resId) {
        mDotSelected = resId;
    }

    public void setLeftMargin(int leftMargin) {
        mLeftMargin = leftMargin;
    }

    public void setDotWide(int dotWide) {
        mDotWide = dotWide;
    }

    public void setDotHeight(int dotHeight) {
        mDotHeight = dotHeight;
    }

    public void setDotCount(int count) {
        removeAllViews();
        for (int i = 0; i < count; i++) {
            // An ImageView wraps to its dot picture; a plain View would take all the room it is offered.
            View dot = new ImageView(getContext());
            // A size of zero or less falls back to wrap content for that side.
            LayoutParams lp = new LayoutParams(mDotWide > 0 ? mDotWide : LayoutParams.WRAP_CONTENT,
                    mDotHeight > 0 ? mDotHeight : LayoutParams.WRAP_CONTENT);
            // The margin goes only between dots, so the first sits flush: 3 dots with a margin of
            // 8 add 16 px of gaps.
            if (i > 0) {
                lp.leftMargin = mLeftMargin;
            }
            addView(dot, lp);
        }
        mSelected = 0;
        updateDots();
    }

    public void setSelectedDot(int position) {
        mSelected = position;
        updateDots();
    }

    private void updateDots() {
        for (int i = 0; i < getChildCount(); i++) {
            int res = i == mSelected ? mDotSelected : mDotNormal;
            // Resource 0 means no picture was set, and the dot keeps whatever background it
            // already had.
            if (res != 0) {
                getChildAt(i).setBackgroundResource(res);
            }
        }
    }
}
