/*
 * Scroll listener that reports list positions leaving the visible range. addTo registers it on a
 * PtrLayout. On each onScroll it compares the previously recorded first and last visible positions
 * against the new range. Any recorded position that now falls outside the range is forwarded to
 * the listener given to setOnItemSlideOutListener. Both recorded positions start at 0.
 */
package qsbk.app.common.widget.listview;

import android.view.ViewGroup;
import android.widget.AbsListView;

import qsbk.app.common.widget.PtrLayout;

public class ItemSlideOutSupport implements AbsListView.OnScrollListener {
	private int lastFrontVisiblePosition;
	private int lastEndVisiblePosition;
	OnItemSlideOutListener mListener;
	public static final boolean DEBUG=true;

	public static ItemSlideOutSupport addTo(PtrLayout pListView) {
		ItemSlideOutSupport itemShowOnScreenSupport = new ItemSlideOutSupport();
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
		// If the first visible position moves from 3 to 5, only 3 is reported. Only the old edge
		// position is passed on, so position 4, skipped in the same event, is not reported.
		if(lastFrontVisiblePosition<firstVisibleItem || lastFrontVisiblePosition>lastVisibleItem){ //有item被滑出
			onItemSlideOut(view, this.lastFrontVisiblePosition);
		}
		lastFrontVisiblePosition=firstVisibleItem;

		// The old bottom edge is checked the same way. If the last visible position moves from 10
		// back to 8, 10 is reported.
		if(lastEndVisiblePosition>lastVisibleItem || lastEndVisiblePosition<firstVisibleItem){ //有item被滑出
			onItemSlideOut(view, this.lastEndVisiblePosition);
		}
		lastEndVisiblePosition=lastVisibleItem;
	}

	void onItemSlideOut(AbsListView view, int position){
		if(mListener!=null) mListener.onItemSlideOut(view, position);
	}

	public void setOnItemSlideOutListener(OnItemSlideOutListener listener){
		this.mListener=listener;
	}

	public interface OnItemSlideOutListener{
		void onItemSlideOut(ViewGroup view, int position);
	}
}
