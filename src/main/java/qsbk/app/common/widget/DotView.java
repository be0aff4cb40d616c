/*
 * Builds a centred horizontal row of round dots, one plain child View per dot, and colors the dot
 * at the selected index differently from the rest. setDotCount rebuilds the children and then
 * reapplies the remembered selection through setSelectedDot.
 */
package qsbk.app.common.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A row of page dots; the selected one is highlighted.
 */
public class DotView extends LinearLayout {

    private int mDotCount;
    private int mSelected;

    public DotView(Context context) {
        this(context, null);
    }

    public DotView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    public void setDotCount(int count) {
        // An unchanged count keeps the existing dots and selection.
        if (count == mDotCount) {
            return;
        }
        mDotCount = count;
        removeAllViews();
        // Dots are 6dp across with half a dot of margin on each side; at density 3 that gives 18px
        // dots with 18px gaps.
        int size = (int) (6 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            View dot = new View(getContext());
            LayoutParams lp = new LayoutParams(size, size);
            lp.leftMargin = lp.rightMargin = size / 2;
            addView(dot, lp);
        }
        // Clamps the old selection to the last dot; with zero dots this passes 0 and there is
        // nothing to paint.
        setSelectedDot(Math.min(mSelected, Math.max(0, count - 1)));
    }

    public void setSelectedDot(int index) {
        mSelected = index;
        // A fresh oval drawable is set on every dot each call; an index outside the dots leaves
        // all of them unselected.
        for (int i = 0; i < getChildCount(); i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(i == index ? 0xFFFFBB00 : 0xFFCCCCCC);
            getChildAt(i).setBackground(dot);
        }
    }
}
