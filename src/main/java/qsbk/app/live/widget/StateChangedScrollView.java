/*
 * Reports the scroll state of a plain ScrollView to a RecyclerView.OnScrollListener. The first
 * scroll change after idle reports DRAGGING and posts a monitor, and each later change only
 * refreshes the timestamp. The monitor re-posts itself every delayMillis until more than 100 ms
 * pass without a change, then reports IDLE and resets. The listener receives null for its
 * RecyclerView argument.
 */
package qsbk.app.live.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class StateChangedScrollView extends ScrollView {
    /**
     * -1 means idle; any other value is the time of the last scroll change in milliseconds.
     */
    private long lastScrollUpdate = -1;
    private RecyclerView.OnScrollListener mListener;
    private long delayMillis = 100;

    private Runnable mScrollStateChangedMonitor=new Runnable() {
        @Override
        public void run() {
            // E.g. with the last change at time t, a check at t+100 is not over 100 and re-posts,
            // and the check at about t+200 reports idle.
            if (System.currentTimeMillis() - lastScrollUpdate > 100) {
                lastScrollUpdate = -1;
                mListener.onScrollStateChanged(null,RecyclerView.SCROLL_STATE_IDLE);

            } else {
                postDelayed(this, delayMillis);
            }

        }
    };

    public StateChangedScrollView(Context context) {
        super(context);
    }

    public StateChangedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StateChangedScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public StateChangedScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mListener != null) {
            // Only the first change after idle posts the monitor, so at most one monitor is
            // pending at a time.
            if (lastScrollUpdate == -1) {
                mListener.onScrollStateChanged(null,RecyclerView.SCROLL_STATE_DRAGGING);
                postDelayed(mScrollStateChangedMonitor, delayMillis);
            }
            lastScrollUpdate = System.currentTimeMillis();
        }
    }

    public void setOnScrollListener(RecyclerView.OnScrollListener listener){
        mListener=listener;
    }

}
