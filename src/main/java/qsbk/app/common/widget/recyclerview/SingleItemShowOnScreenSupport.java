/*
 * Tracks which item of a LinearLayoutManager list counts as on screen and reports it twice.
 * onItemShowOnScreen fires when that position changes during scrolling; onItemShowOnScreenComplete
 * fires once scrolling is idle. The last position reported by each callback is kept separately, so
 * each one fires once per new position. Both start at NO_POSITION, so the first valid position is
 * always reported. Every addTo call registers a new instance.
 */
package qsbk.app.common.widget.recyclerview;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * For a paged list that shows one item at a time: tells which item is on screen while scrolling,
 * and again once the scroll has settled on it.
 */
public class SingleItemShowOnScreenSupport extends RecyclerView.OnScrollListener {

    public interface OnSingleItemShowOnScreenListener {
        void onItemShowOnScreen(RecyclerView recyclerView, int position);

        void onItemShowOnScreenComplete(RecyclerView recyclerView, int position);
    }

    private OnSingleItemShowOnScreenListener mListener;
    private int mCurrentPosition = RecyclerView.NO_POSITION;
    /**
     * This is kept apart from mCurrentPosition so the settled callback can lag behind the live one
     * during a scroll.
     */
    private int mCompletePosition = RecyclerView.NO_POSITION;

    public static SingleItemShowOnScreenSupport addTo(RecyclerView recyclerView) {
        SingleItemShowOnScreenSupport support = new SingleItemShowOnScreenSupport();
        recyclerView.addOnScrollListener(support);
        return support;
    }

    public SingleItemShowOnScreenSupport setOnSingleItemShowOnScreenListener(OnSingleItemShowOnScreenListener listener) {
        mListener = listener;
        return this;
    }

    private static int centerPosition(RecyclerView recyclerView) {
        if (!(recyclerView.getLayoutManager() instanceof LinearLayoutManager)) {
            return RecyclerView.NO_POSITION;
        }
        LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
        // The first fully visible item is preferred. Mid-swipe none may be fully visible, and then
        // the first partly visible one is used; for example, with items 3 and 4 each half shown,
        // the result is 3.
        int position = lm.findFirstCompletelyVisibleItemPosition();
        return position != RecyclerView.NO_POSITION ? position : lm.findFirstVisibleItemPosition();
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        int position = centerPosition(recyclerView);
        if (position != RecyclerView.NO_POSITION && position != mCurrentPosition) {
            mCurrentPosition = position;
            if (mListener != null) {
                mListener.onItemShowOnScreen(recyclerView, position);
            }
        }
        // onScrolled can also arrive while idle, as RecyclerView dispatches it after a layout
        // pass, so a settled position is reported here as well.
        if (recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
            notifyComplete(recyclerView, position);
        }
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            // The position is recomputed when scrolling settles, because the last onScrolled may
            // have reported a position while the list was still moving.
            notifyComplete(recyclerView, centerPosition(recyclerView));
        }
    }

    private void notifyComplete(RecyclerView recyclerView, int position) {
        // NO_POSITION and a repeat of the last settled position are both ignored.
        if (position != RecyclerView.NO_POSITION && position != mCompletePosition) {
            mCompletePosition = position;
            if (mListener != null) {
                mListener.onItemShowOnScreenComplete(recyclerView, position);
            }
        }
    }
}
