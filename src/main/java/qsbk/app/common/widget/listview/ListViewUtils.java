/*
 * Static helpers for AbsListView scrolling and position lookups. smoothScrollToPositionFromTop
 * starts a smooth scroll and installs a one-shot scroll listener that snaps exactly to the target
 * once scrolling goes idle. getChildAtPosition maps an adapter position to its on-screen child.
 * canScrollList tells whether a ListView has more content above or below by comparing child bounds
 * and the adapter count with the padded list area.
 */
package qsbk.app.common.widget.listview;

import android.graphics.Rect;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import qsbk.app.utils.SchedulerUtils;

public class ListViewUtils {
	public static void smoothScrollToPositionFromTop(final AbsListView v, final int position, final int offset) {
		View firstVisibleChild = getChildAtPosition(v, position);
		//如果要滑动的item已在顶部，或已到底部无法继续滑动，则不滑动
		if (firstVisibleChild != null) {
			boolean listtopReached = firstVisibleChild.getTop() == 0;
			boolean listBottomReached = firstVisibleChild.getTop() > 0 && !v.canScrollVertically(1);
			if (listtopReached || listBottomReached) {
				return;
			}
		}
		// The temporary listener replaces any listener already set on the list. On idle it is
		// cleared to null rather than restored to the previous one.
		v.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(final AbsListView view, final int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE) {
					view.setOnScrollListener(null);
					SchedulerUtils.runInMain(new Runnable() {
						@Override
						public void run() {
                            // setSelection after the smooth scroll snaps to the exact position,
                            // keeping the offset where the list supports it.
                            if (view instanceof ListView) {
                                ((ListView) view).setSelectionFromTop(position, offset);
                            } else {
                                view.setSelection(position);
                            }
                        }
					});
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});
		SchedulerUtils.runInMain(new Runnable() {
			@Override
			public void run() {
                v.smoothScrollToPositionFromTop(position, offset);
            }
		});
	}

	public static View getChildAtPosition(AdapterView view, int position){
		// With first visible position 10 and 6 children, position 12 maps to child index 2, while
		// positions 9 and 16 both return null.
		final int index = position - view.getFirstVisiblePosition();
		if(index>=0 && index<view.getChildCount()) return view.getChildAt(index);
		else return null;
	}

    /**
     * 判断当前ListView是否可以上下滑动
     * @param direction 大于0判断能否向下滑动，否则判断能否向上滑动
     */
	public static boolean canScrollList(ListView listView, int direction) {
		final int childCount = listView.getChildCount();
		// An empty list or a list without an adapter counts as unable to scroll in either
		// direction.
		if (childCount == 0 || listView.getAdapter() == null) {
			return false;
		}
		final int firstPosition = listView.getFirstVisiblePosition();

		Rect listPadding = new Rect(listView.getPaddingLeft(), listView.getPaddingTop(), listView.getPaddingRight(), listView.getPaddingBottom());

		if (direction > 0) {
			final int lastBottom = listView.getChildAt(childCount - 1).getBottom();
			// Scrolling down is possible when adapter rows lie past the last child, for example
			// first position 5 plus 8 children gives 13, which is below a count of 20. It is also
			// possible when the last child's bottom extends past the height minus the bottom
			// padding.
			if (firstPosition + childCount < listView.getAdapter().getCount() || lastBottom > listView.getHeight() - listPadding.bottom) {
				return true;
			}
		} else {
			final int firstTop = listView.getChildAt(0).getTop();
			// Scrolling up is possible when rows precede the first visible one, or when the first
			// child's top sits above the top padding.
			if (firstPosition > 0 || firstTop < listPadding.top) {
				return true;
			}
		}

		return false;
	}
}
