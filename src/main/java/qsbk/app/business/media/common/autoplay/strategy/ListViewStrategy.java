/*
 * Chooses the player to auto-play in a ListView by scanning the attached rows. Subclasses extract
 * each row's player view through getVideoFromItemView. The first player lying fully inside the
 * list wins at once; otherwise the one whose centre is farthest from the nearer list edge is
 * chosen. A player's position is found by adding getTop values up the parent chain until the list
 * is reached.
 */
package qsbk.app.business.media.common.autoplay.strategy;

import android.view.View;
import android.view.ViewParent;
import android.widget.ListView;

import qsbk.app.business.media.common.autoplay.AutoPlayHelper;
import qsbk.app.business.media.video.PlayWidget;

public abstract class ListViewStrategy extends AutoPlayStrategy {
    ListView mListView;

    public ListViewStrategy(AutoPlayHelper helper, ListView listView) {
        super(helper);
        this.mListView = listView;
    }

    /***获取当前最中间的播放器*/
    @Override
    public PlayWidget findTargetPlayWidgetOnScreen() {
        PlayWidget targetWidget = null;
        // Starting at 0 means a partly visible candidate needs its centre strictly inside the
        // list; if none qualifies, null is returned.
        int minDistance = 0;
        for (int i = 0; i < mListView.getChildCount(); i++) {
            View childView = mListView.getChildAt(i);
            View videoView = getVideoFromItemView(childView);
            //1、首先判断是不是播放器 且可见
            if (videoView != null && videoView.getVisibility() == View.VISIBLE) {
                int top = getTopInListView(videoView);
                int bottom = top + videoView.getHeight();
                //2、完全可见则直接返回
                if (top > 0 && bottom < mListView.getHeight()) {
                    return (PlayWidget)videoView;
                } else {
                    //3、判断距离顶部和底部的距离
                    int centre = (bottom + top) / 2;
                    if (centre > 0 && centre < mListView.getHeight()) {
                        // Distance to the nearer edge, e.g. with list height 1000 a centre at 300
                        // gives 300 and one at 900 gives 100, so the first wins; on a tie the
                        // earlier row is kept.
                        int distance = Math.min(centre, mListView.getHeight() - centre);
                        if (distance > minDistance) {
                            minDistance = distance;
                            targetWidget = (PlayWidget)videoView;
                        }
                    }
                }

            }
        }
        return targetWidget;
    }

    /**
     * Adds each view's top offset up to mListView; returns Integer.MIN_VALUE if the chain leaves
     * the view tree before reaching the list.
     */
    private int getTopInListView(View videoView) {
        int totalTop = 0;
        //当前View
        View curroView = videoView;
        do {
            int top = curroView.getTop();
            totalTop += top;
            ViewParent parentView = curroView.getParent();
            if (parentView != null && parentView instanceof View) {
                if (parentView == mListView) {
                    return totalTop;
                } else {
                    curroView = (View)parentView;
                }
            } else {
                return Integer.MIN_VALUE;
            }
        } while (true);
    }

    @Override
    public boolean isAutoPlayEnable() {
        // Needs at least one attached row, since the scan only looks at children.
        return mListView != null && mListView.getChildCount() > 0;
    }

    protected abstract View getVideoFromItemView(View view);
}
