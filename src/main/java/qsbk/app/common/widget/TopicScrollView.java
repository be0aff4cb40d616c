/*
 * Keeps child 0 as a background layer and stacks every later child at the top, at full width and
 * as tall as the tallest of them. offsetContent moves those later children down to the given
 * offset and stretches child 0 from the top to their bottom. drawChild paints a rect over child 0,
 * using the paint set in init, after drawing it. Only children from index 1 decide the measured
 * size.
 */
package qsbk.app.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class TopicScrollView extends ViewGroup {
    public TopicScrollView(Context context) {
        super(context);
        init();
    }

    public TopicScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TopicScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private Paint paint;

    private void init() {
        paint = new Paint();
        paint.setColor(0x19000000);
    }

    private int childHeight;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxW = 0;
        int maxH = 0;
        // The height is passed on as AT_MOST the given size, so children can be shorter than the
        // spec.
        measureChildren(widthMeasureSpec, MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.AT_MOST));
        for (int i = 1; i < getChildCount(); i++) {
            View child = getChildAt(i);
            maxW = Math.max(maxW, child.getMeasuredWidth());
            maxH = Math.max(maxH, child.getMeasuredHeight());
        }
        childHeight = maxH;

        setMeasuredDimension(resolveSize(maxW, widthMeasureSpec), resolveSize(maxH, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childWidth = r - l;
        for (int i = 1; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(0, 0, childWidth, childHeight);
        }
        // Re-applies the stored offset so a new layout pass keeps the current position.
        offsetContent(contentOffset);
    }

    public void offsetContent(int offset) {
        contentOffset = offset;
        getChildAt(0).layout(0, 0, getWidth(), childHeight + offset);
        for (int i = 1; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Moving by the offset minus the current top puts each top exactly at the offset. For
            // example, with childHeight 200 and offset 40, child 0 spans 0 to 240 and the others
            // span 40 to 240, and a repeated call moves them by 0.
            child.offsetTopAndBottom(offset - child.getTop());
        }
    }

    private int contentOffset;

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean ret = super.drawChild(canvas, child, drawingTime);

        if (child == getChildAt(0)) {
            canvas.drawRect(child.getLeft(), child.getTop(), child.getRight(), child.getBottom(), paint);
        }
        return ret;
    }

}
