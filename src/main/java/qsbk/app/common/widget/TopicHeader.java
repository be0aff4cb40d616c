/*
 * Stacks its children vertically, each centered horizontally, below the top padding plus an extra
 * statusBarHeight inset, then shifts the whole stack so it is centered in the space left.
 * onMeasure takes the full width from the spec and sums child heights and vertical margins for its
 * height, and onLayout places the children in the same order with the same margins. Child params
 * are read as MarginLayoutParams through getChildLayoutParams.
 */
package qsbk.app.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class TopicHeader extends ViewGroup {
    public TopicHeader(Context context) {
        super(context);
        init();
    }

    public TopicHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TopicHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);

        measureChildren(widthMeasureSpec, heightMeasureSpec);

        ViewGroup.MarginLayoutParams lp;
        View child;
        // The height is padding plus inset plus each child's top margin, bottom margin and
        // measured height. For example, an inset of 50, no padding, and children of 100 and 60
        // with a top margin of 10 each give 230, which resolveSize then fits to the spec.
        int contentHeight = getPaddingTop() + statusBarHeight + getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            child = getChildAt(i);
            lp = getChildLayoutParams(child);
            contentHeight += lp.topMargin;
            contentHeight += lp.bottomMargin;
            contentHeight += child.getMeasuredHeight();
        }

        int h = resolveSize(contentHeight, heightMeasureSpec);

        setMeasuredDimension(w, h);
    }

    /**
     * Extra top space, set by setStatusBarHeight. It counts in both measure and layout, which is
     * why the setter requests a new layout.
     */
    private int statusBarHeight = 0;

    public void setStatusBarHeight(int statusBarHeight) {
        this.statusBarHeight = statusBarHeight;
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int top = getPaddingTop() + statusBarHeight;
        int bottom = b - t - getPaddingBottom();

        final int childWidth = r - l;
        View child;
        ViewGroup.MarginLayoutParams lp;
        int childLeft;
        int childTop;
        int childWidthMeasure;
        int childHeightMeasure;

        childTop = top;
        for (int i = 0; i < getChildCount(); i++) {
            child = getChildAt(i);
            lp = getChildLayoutParams(child);

            childTop += lp.topMargin;
            childHeightMeasure = child.getMeasuredHeight();
            childWidthMeasure = child.getMeasuredWidth();
            childLeft = (childWidth - childWidthMeasure) / 2;
            child.layout(childLeft, childTop, childLeft + childWidthMeasure, childTop + childHeightMeasure);
            childTop += childHeightMeasure;
            childTop += lp.bottomMargin;
        }

        //shift the children so they are vertically centered in the remaining space.
        if (childTop != bottom) {
            // Shifting by half the gap between the end of the stack and the bottom edge centers
            // the stack between top and bottom. With the 230 example and a height of 300, the gap
            // is 70 and every child moves down 35. A negative gap moves the children up.
            int deltaHeight = (bottom - childTop) / 2;
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).offsetTopAndBottom(deltaHeight);
            }
        }
    }

    private void init() {
    }

    private ViewGroup.MarginLayoutParams getChildLayoutParams(View view) {
        ViewGroup.LayoutParams vlp = view.getLayoutParams();
        ViewGroup.MarginLayoutParams lp;

        // A child without params gets WRAP_CONTENT defaults, and plain params are converted, so
        // margins read as zero in both cases.
        if (vlp == null) {
            lp = generateDefaultLayoutParams();
        } else if (!(vlp instanceof ViewGroup.MarginLayoutParams)) {
            lp = generateLayoutParams(vlp);
        } else {
            lp = (ViewGroup.MarginLayoutParams) vlp;
        }
        return lp;
    }

    @Override
    public ViewGroup.MarginLayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.MarginLayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected ViewGroup.MarginLayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }


}
