/*
 * A RecyclerView that decides, on each touch move, whether its parent may intercept the gesture.
 * Horizontal swipes page through a GridPagerLayoutManager until the first or last page, then pass
 * to the parent. ACTION_DOWN always blocks the parent and records the raw start point, and every
 * event is then dispatched normally.
 */
package qsbk.app.live.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import qsbk.app.live.widget.gridpager.GridPagerLayoutManager;

public class GiftRecyclerView extends RecyclerView {

    private int startX;
    private int startY;

    public GiftRecyclerView(Context context) {
        super(context);
    }

    public GiftRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GiftRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                startX = (int) ev.getRawX();
                startY = (int) ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                int endX = (int) ev.getRawX();
                int endY = (int) ev.getRawY();
                LayoutManager layoutManager = getLayoutManager();
                // Compares against the DOWN point, not the previous move; a tie, including no
                // movement at all, counts as horizontal.
                if (Math.abs(endX - startX) >= Math.abs(endY - startY) && layoutManager instanceof GridPagerLayoutManager) {
                    GridPagerLayoutManager gridLayoutManager = (GridPagerLayoutManager) layoutManager;
                    // Rightward swipe: on page 0 there is no earlier page, so the parent takes it.
                    // For example, a start of 500 and a current 560 on page 0 releases the parent.
                    if (endX >= startX){
                        if (gridLayoutManager.getCurrentPageIndex() == 0){
                            getParent().requestDisallowInterceptTouchEvent(false);
                        }else{
                            getParent().requestDisallowInterceptTouchEvent(true);
                        }
                    }else {
                        // A leftward swipe on the last page likewise hands off to the parent.
                        if (gridLayoutManager.getCurrentPageIndex() == gridLayoutManager.getTotalPageCount() - 1){
                            getParent().requestDisallowInterceptTouchEvent(false);
                        }else {
                            getParent().requestDisallowInterceptTouchEvent(true);
                        }
                    }
                }else {
                    //允许父控件拦截处理事件
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

}
