/*
 * Fans a single ListView scroll listener out to any number of registered OnScrollListeners. The
 * constructor installs the shared mOnScrollListener on the list. addOnScrollListener and
 * removeOnScrollListener then edit mListeners, which is created on the first add. Every scroll
 * event is relayed to each registered listener.
 */
package qsbk.app.common.widget.listview;

import android.widget.AbsListView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class ListViewScrollSupport {
	AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (mListeners != null) {
                // Iterating from the last index down calls the most recently added listener first.
                // A listener that removes itself during its callback does not make the next one
                // get skipped.
                for(int i = mListeners.size() - 1; i >= 0; i--) {
                    AbsListView.OnScrollListener listener = mListeners.get(i);
                    listener.onScrollStateChanged(view, scrollState);
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if(mListeners != null) {
                for(int i = mListeners.size() - 1; i >= 0; i--) {
                    AbsListView.OnScrollListener listener = mListeners.get(i);
                    listener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
            }
        }
    };

    List<AbsListView.OnScrollListener> mListeners;

    public static ListViewScrollSupport attachToListView(ListView listView) {
        return new ListViewScrollSupport(listView);
    }

	public ListViewScrollSupport(ListView listView) {
        // ListView holds only one scroll listener. Any listener set on this list afterwards
        // replaces the dispatcher, and all registered callbacks stop.
        listView.setOnScrollListener(mOnScrollListener);
	}

    /**
     * Duplicates are not checked, so a listener added twice is called twice per event. Removing it
     * takes out one occurrence.
     */
    public void addOnScrollListener(AbsListView.OnScrollListener listener) {
        if(mListeners == null) {
            mListeners = new ArrayList<>();
        }
        mListeners.add(listener);
    }

    public void removeOnScrollListener(AbsListView.OnScrollListener listener) {
        if(mListeners != null) {
            mListeners.remove(listener);
        }
    }
}
