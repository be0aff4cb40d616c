/*
 * FrameLayout holding BarcodeView children that brings the touched one to the top on touch down. A
 * child counts as hit when the point lies inside its inner rect, and children are checked from
 * topmost down.
 */
package qsbk.app.common.widget.barcode;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class Layer extends FrameLayout {
    public Layer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // If no inner rect contains the point, the index is -1, getChildAt returns null, and
            // nothing is moved.
            View view = getChildAt(pointToChildViewIndex((int) ev.getX(), (int) ev.getY()));
            if (view != getChildAt(getChildCount() - 1) && view instanceof BarcodeView) {
                // Removing and adding the view again puts it last, which is the top of the drawing
                // order.
                removeView(view);
                addView(view);
            }
        }
        // The event is not intercepted here; it still goes to the children.
        return super.onInterceptTouchEvent(ev);
    }

    protected View pointToChildView(int x, int y) {
        int index = getChildCount() - 1;
        View p = null;
        for (; index >= 0; index--) {
            p = getChildAt(index);

            if (p instanceof BarcodeView) {
                Rect r = ((BarcodeView) p).getInnerRect();
                if (x >= r.left && x <= r.right && y >= r.top && y <= r.bottom)
                    break;
            }
        }
        // When nothing matches, the loop ends on index 0, so this returns the bottom child, or
        // null when there are no children.
        return p;
    }

    protected int pointToChildViewIndex(int x, int y) {
        int index = getChildCount() - 1;
        View p;
        for (; index >= 0; index--) {
            p = getChildAt(index);

            if (p instanceof BarcodeView) {
                Rect r = ((BarcodeView) p).getInnerRect();
                if (x >= r.left && x <= r.right && y >= r.top && y <= r.bottom)
                    break;
            }
        }
        return index;
    }
}
