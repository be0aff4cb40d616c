/*
 * Extends a pull-to-refresh layout so that dragging upward past the touch slop, while the content
 * cannot scroll further down, calls loadMore directly when load-more is enabled. The parent
 * handles each event first; this class then keeps the down point and checks each move against it.
 */
package qsbk.app.common.widget;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class IgnoreConditionPtrLayout extends PtrLayout {
    private PointF mInitialDown;
    private int mTouchSlop;

    public IgnoreConditionPtrLayout(Context context) {
        this(context, null);
    }

    public IgnoreConditionPtrLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IgnoreConditionPtrLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The parent always sees the event first, and its result is returned unchanged.
        boolean handled = super.dispatchTouchEvent(ev);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mInitialDown = new PointF(ev.getX(), ev.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                if (holdTouch(new PointF(ev.getX(), ev.getY()))) {
                    if (couldLoadMore()) {
                        loadMore();
                    }
                }
                break;
        }
        return handled;
    }

    private boolean holdTouch(PointF pointF) {
        // A negative delta means the finger moved up. For example, a down at y=500 and a move to
        // 480 give -20, which passes a slop of 16 if the content is at its bottom.
        float absDelta = pointF.y - mInitialDown.y;
        return absDelta < 0 && Math.abs(absDelta) > mTouchSlop && mContent != null && !mContent.canScrollVertically(1);
    }

    @Override
    public boolean couldLoadMore() {
        return isEnableLoadMore();
    }
}
