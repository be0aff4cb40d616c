/*
 * Scroll listener that picks one item position from the visible range and reports it when it
 * changes. addTo registers it on a PtrLayout or an AutoLoadMoreListView. On each onScroll it
 * chooses the middle visible position, using the previous first and last visible positions to
 * judge scroll direction when two middles exist. The listener is notified only if the chosen
 * position differs from the last one chosen.
 */
package qsbk.app.common.widget.listview;

import android.widget.AbsListView;

import qsbk.app.common.widget.AutoLoadMoreListView;
import qsbk.app.common.widget.PtrLayout;

/**
 * 优化当前在listview中只有一个item完整的显示在屏幕上时的策略
 */
public class SingleItemShowOnScreenSupport implements AbsListView.OnScrollListener {
	int mRecentFirstVisibleItem;
	int mRecentLastVisibleItem;
	private int mNotifyOnScreenPostion;
	OnSingleItemShowOnScreenListener mListener;
	private static final boolean DEBUG = false;
	public static final String TAG = SingleItemShowOnScreenSupport.class.getSimpleName();

	public static SingleItemShowOnScreenSupport addTo(PtrLayout pListView) {
		SingleItemShowOnScreenSupport itemShowOnScreenSupport = new SingleItemShowOnScreenSupport();
		pListView.addOnScrollListener(itemShowOnScreenSupport);
		return itemShowOnScreenSupport;
	}

	public static SingleItemShowOnScreenSupport addTo(AutoLoadMoreListView pListView) {
		SingleItemShowOnScreenSupport itemShowOnScreenSupport = new SingleItemShowOnScreenSupport();
		pListView.addOnScrollListener(itemShowOnScreenSupport);
		return itemShowOnScreenSupport;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		int lastVisibleItem = firstVisibleItem + visibleItemCount - 1;
		int notifyPosition = mNotifyOnScreenPostion;
		// visibleItemSpan is one less than the visible count: 0 means one item, 1 means two items.
		int visibleItemSpan = lastVisibleItem - firstVisibleItem;

		switch (visibleItemSpan) {
		case 0:
			notifyPosition = firstVisibleItem;
			break;
		// With two visible items the choice follows direction. A decreased first position picks
		// the later item and an increased last position picks the earlier one; otherwise the
		// previous choice is kept.
		case 1:
			if (firstVisibleItem < mRecentFirstVisibleItem) {
				notifyPosition = lastVisibleItem;
			} else if (lastVisibleItem > mRecentLastVisibleItem) {
				notifyPosition = firstVisibleItem;
			}
			break;
		// Three visible items always pick the middle one, so 4 to 6 gives 5.
		case 2: {
			notifyPosition = firstVisibleItem + 1;

			break;
		}
		default:
			// An even span has an exact middle: positions 10 to 14 give span 4 and position 12. An
			// odd span such as 10 to 13 (span 3) has middles 11 and 12; a decreased first position
			// picks 12, an increased last position picks 11, and otherwise the previous choice
			// stays.
			if (visibleItemSpan % 2 == 0) {
				notifyPosition = firstVisibleItem + (visibleItemSpan / 2);
			} else {
				if (firstVisibleItem < mRecentFirstVisibleItem) { //往上滑动的 取下面大的
					notifyPosition = 1 + firstVisibleItem + (visibleItemSpan / 2);
				} else if (lastVisibleItem > mRecentLastVisibleItem) { //往下滑动的 上面小的
					notifyPosition = firstVisibleItem + (visibleItemSpan / 2);
				}
			}
			break;
		}

		// mNotifyOnScreenPostion starts at 0, so a first scroll that settles on position 0
		// produces no callback.
		if (mNotifyOnScreenPostion != notifyPosition) ///只有显示的postion 变了之后才需要从回调 否则一直而外回传无用的数据
		{
			if (mListener != null) {
				mListener.onSingleItemShowOnScreen(view, notifyPosition);
			}
			mNotifyOnScreenPostion = notifyPosition;
		}
		// The range is recorded even when nothing was reported, so direction is always judged
		// against the immediately preceding event.
		mRecentFirstVisibleItem = firstVisibleItem;
		mRecentLastVisibleItem = lastVisibleItem;
	}

	public void setOnSingleItemShowOnScreenListener(
			OnSingleItemShowOnScreenListener mListener) {
		this.mListener = mListener;
	}

	public interface OnSingleItemShowOnScreenListener {
		void onSingleItemShowOnScreen(AbsListView view, int position);
	}
}
