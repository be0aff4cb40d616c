/*
 * Picks a random fully visible RecyclerView item that holds a player, and keeps returning it while
 * more than half of it stays visible. findTargetPlayWidgetOnScreen asks findRandomItemOnScreen for
 * a position, then relies on the subclass: isPositionValid says whether a position holds a player,
 * and findTagetPlayWidgetOnPosition returns that widget. mLastRandomItem carries the choice from
 * one scan to the next, so repeated scans keep the same item until it scrolls partly away.
 */
package qsbk.app.business.media.common.autoplay.strategy;

import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.Random;

import qsbk.app.business.media.common.autoplay.AutoPlayHelper;
import qsbk.app.business.media.video.PlayWidget;

/***
 * 随机自动播放
 */
public abstract class GridRandomRecyclerviewStrategy extends AutoPlayStrategy {

    RecyclerView mRecyclerView;
    private PlayWidget mPlayingWidget;
    /**
     * Position chosen by the previous scan, or -1 for none; it is reused only while it is still
     * between the first and last fully visible items and more than half visible.
     */
    private int mLastRandomItem = -1;
    /**
     * Static, so all instances share it, and each isHalfRegionVisible call overwrites it.
     */
    static Rect visibleRect = new Rect();

    public GridRandomRecyclerviewStrategy(AutoPlayHelper helper, RecyclerView listView) {
        super(helper);
        this.mRecyclerView = listView;
    }

    @Override
    public boolean isAutoPlayEnable() {
        return true;
    }

    @Override
    public PlayWidget findTargetPlayWidgetOnScreen() {
        int position = findRandomItemOnScreen(mRecyclerView);//上一次检查的item还在屏幕中就继续用
        if (position >= 0 && isPositionValid(position)) {
            // Null when that adapter position has no laid-out holder; then no widget is chosen.
            RecyclerView.ViewHolder viewHolder = mRecyclerView.findViewHolderForAdapterPosition(position);
            if (viewHolder != null) {
                mPlayingWidget = findTagetPlayWidgetOnPosition(position, viewHolder.itemView);
                return mPlayingWidget;
            }
        }
        return null;
    }

    public int findRandomItemOnScreen(RecyclerView recyclerView) {
        int ret = -1;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            int firstItem = linearLayoutManager.findFirstCompletelyVisibleItemPosition();
            int lastItem = linearLayoutManager.findLastCompletelyVisibleItemPosition();
            // With exactly one fully visible item (first equals last), that item is the candidate;
            // a layout manager that is not linear leaves -1.
            ret = firstItem;
            if (firstItem != lastItem) {
                if (mLastRandomItem >= firstItem && mLastRandomItem <= lastItem) {
                    boolean checkOfLastRandomItemCondition = false;
                    View view = linearLayoutManager.findViewByPosition(mLastRandomItem);
                    if (view != null) {
                        if (isHalfRegionVisible(view)) {
                            checkOfLastRandomItemCondition = true;
                        }
                    }
                    // The previous pick survives only if more than half its area is visible;
                    // otherwise -1 is stored, so the next scan draws a new item.
                    ret = checkOfLastRandomItemCondition ? mLastRandomItem : -1;
                } else {
                    int startPos = firstItem;
                    // Advances startPos to the first valid position; if none is valid it stops at
                    // lastItem + 1.
                    while (!isPositionValid(startPos) && ++startPos <= lastItem) {
                    }
                    // Draws evenly from startPos to lastItem, e.g. startPos 3 and lastItem 6 give
                    // nextInt(4) + 3, a value from 3 to 6; when startPos is not below lastItem the
                    // result is -1.
                    ret = lastItem > startPos ? (new Random().nextInt(lastItem - startPos + 1) + startPos) : -1;
                    // Walks down to the nearest valid position; startPos is valid here, so the
                    // loop stops there at the latest.
                    while (ret > startPos && !isPositionValid(ret)) {
                        ret--;
                    }
                }
            }
        }

        // Also covers the single-item and non-linear cases, which skipped the validity checks
        // above.
        if (!isPositionValid(ret)) {
            ret = -1;
        }
        mLastRandomItem = ret;
        return ret;
    }

    public static boolean isHalfRegionVisible(View view) {
        view.getLocalVisibleRect(visibleRect);
        int width = visibleRect.width();
        int height = visibleRect.height();
        int visibleArea = width * height;
        int viewArea = view.getMeasuredWidth() * view.getMeasuredHeight();
        // A 100x200 view showing 100x101 pixels gives 10100 * 2 = 20200 > 20000, so true; showing
        // 100x100 gives exactly 20000, so false.
        boolean checkOfLastRandomItemCondition = visibleArea * 2 > viewArea;
        return checkOfLastRandomItemCondition;
    }

    /*** 判断startPos 位置元素是否含有播放控件*/
    public abstract boolean isPositionValid(int startPos);

    /*** 获取某个item里的播放器对象*/
    public abstract PlayWidget findTagetPlayWidgetOnPosition(int position, View view);
}
