/*
 * ViewPager that sits inside another scrolling container and decides, touch by touch, whether the
 * parent may take the gesture. On ACTION_DOWN it blocks parent interception and records the start
 * point. On ACTION_MOVE it compares the displacement and lets the parent intercept again when the
 * movement is mostly vertical or pushes past the first or last page. Every event still reaches the
 * normal ViewPager dispatch.
 */
package qsbk.app.core.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ChildViewPager extends ViewPager {
    /**
     * Raw screen coordinates of the last ACTION_DOWN, which each ACTION_MOVE is measured against.
     */
    private int startX;
    private int startY;

    public ChildViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChildViewPager(Context context) {
        super(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                //通知父容器不要拦截自己的事件
                if (getChildCount() > 1) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                startX = (int) ev.getRawX();
                startY = (int) ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                int endX = (int) ev.getRawX();
                int endY = (int) ev.getRawY();
                // Example: moving from (100,200) to (160,220) gives dx 60 and dy 20, which counts
                // as horizontal; the finger moved right, so the parent regains the gesture only on
                // page 0.
                if (Math.abs(endX - startX) > Math.abs(endY - startY)) {
                    if (endX > startX) {//从左往右滑
                        if (getCurrentItem() == 0) {
                            getParent().requestDisallowInterceptTouchEvent(false);
                        }

                    } else {//从右往左滑
                        // A leftward move on the last page cannot turn the page any further, so
                        // the parent may take the gesture; with no adapter, interception stays
                        // blocked.
                        if (getAdapter() != null && getCurrentItem() == getAdapter().getCount() - 1) {
                            getParent().requestDisallowInterceptTouchEvent(false);
                        }
                    }
                } else {
                    // Reached when the vertical displacement is equal to or larger than the
                    // horizontal one, so ties go to the parent.
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

}
