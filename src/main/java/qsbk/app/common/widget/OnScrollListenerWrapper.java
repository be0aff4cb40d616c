/*
 * Fans out list scroll callbacks to any number of listeners, so one AbsListView listener slot can
 * serve several observers. Listeners are called in the order they were added.
 */
package qsbk.app.common.widget;

import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

import java.util.ArrayList;
import java.util.List;

public class OnScrollListenerWrapper implements OnScrollListener {

    /**
     * May hold the same listener twice, which is then called twice per event; remove drops only
     * the first occurrence.
     */
    private List<OnScrollListener> mOnScrollListeners;

    public OnScrollListenerWrapper(OnScrollListener onScrollListener) {
        mOnScrollListeners = new ArrayList<OnScrollListener>();

        if(onScrollListener != null) {
            mOnScrollListeners.add(onScrollListener);
        }
    }

    public void addOnScrollListener(OnScrollListener onScrollListener) {
        // Null listeners are never stored.
        if(onScrollListener == null) {
            return;
        }

        mOnScrollListeners.add(onScrollListener);
    }

    public void removeOnScrollListener(OnScrollListener onScrollListener) {
        mOnScrollListeners.remove(onScrollListener);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The count is read once, so listeners added during dispatch are first called on the next
        // event.
        int count = mOnScrollListeners.size();


        for(int i = 0; i < count; ++i) {
            OnScrollListener onScrollListener = mOnScrollListeners.get(i);
            if(onScrollListener != null) {
                onScrollListener.onScrollStateChanged(view, scrollState);
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        int count = mOnScrollListeners.size();

        for(int i = 0; i < count; ++i) {
            OnScrollListener onScrollListener = mOnScrollListeners.get(i);
            if(onScrollListener != null) {
                onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        }
    }
}
