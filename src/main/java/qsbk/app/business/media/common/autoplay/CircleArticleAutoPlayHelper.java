/*
 * Drives autoplay for a ListView whose scroll events arrive through a ListViewScrollSupport, and
 * picks the target widget through a CircleStrategy. Playing is allowed only while the page is
 * selected, its data has loaded and the lifecycle is resumed. Each of those changes, and each
 * scroll that comes to rest, posts updateTask to the list. While scrolling, pending checks are
 * cancelled, and a playing widget that leaves the screen is stopped and released.
 */
package qsbk.app.business.media.common.autoplay;

import android.arch.lifecycle.Lifecycle;
import android.widget.AbsListView;
import android.widget.ListView;

import qsbk.app.business.media.common.autoplay.strategy.CircleStrategy;
import qsbk.app.business.media.common.autoplay.strategy.ListViewStrategy;
import qsbk.app.business.media.video.PlayWidget;
import qsbk.app.common.widget.listview.ListViewScrollSupport;
import qsbk.app.utils.VideoLoadConfig;

public class CircleArticleAutoPlayHelper extends LifeCycleAutoPlayHelper {

    private ListView mListView;
    private ListViewStrategy mLisViewStrategy;
    boolean mIsSelect;//是否被选中
    protected boolean mDataLoad = false;

    /**
     * Set on every onScroll, so an idle report only triggers a check after real movement. An idle
     * report with no scrolling since the last check posts nothing.
     */
    private boolean scrolled;//是否在上一次循环中滚动过
    AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Any other state, including idle without movement, removes queued checks, so a check
            // is never run mid-scroll.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && scrolled) {
                //滑动结束，检测变更播放状态
                scrolled = false;
                view.post(updateTask);
            } else {
                //滑动过程中移除状态检测，
                view.removeCallbacks(updateTask);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (mPlayingWidget != null) {
                if (!mPlayingWidget.isDisplayOnScreen()) {
                    //滚动过程中当前播放控件不可见时停止播放
                    if (mPlayingWidget.isPlaying()) {
                        // Only a widget that is playing is released. A paused widget that is off
                        // screen keeps its player and stays recorded.
                        mPlayingWidget.stop();
                        mPlayingWidget.setPlayer(null);
                        mPlayingWidget = null;
                    }
                }
            }

            scrolled = true;
        }
    };

    public CircleArticleAutoPlayHelper(Lifecycle lifecycle, ListView listView, ListViewScrollSupport scrollSupport) {
        super(lifecycle);
        mListView = listView;
        scrollSupport.addOnScrollListener(mOnScrollListener);
        // The strategy is given this helper and the list, and findPlayWidget delegates to it.
        mLisViewStrategy = new CircleStrategy(this, mListView);
    }


    public void updateAutoPlayState() {
        if (mListView == null) {
            return;
        }
        // Without a list, nothing is posted and the state is left unchanged.
        mListView.post(updateTask);
    }

    @Override
    public PlayWidget findPlayWidget() {
        if (mLisViewStrategy != null) {
            return mLisViewStrategy.findTargetPlayWidgetOnScreen();
        }
        return null;
    }

    @Override
    public boolean autoPlayEnable() {
        // All three flags must hold. For example, selected and resumed but with data not yet
        // loaded gives false, so the check calls stop.
        return mIsSelect && mDataLoad && isResume();
    }

    @Override
    protected void onAutoPlay(PlayWidget playWidget) {
        // The sound setting is read from VideoLoadConfig on each start, so a change takes effect
        // at the next autoplay.
        playWidget.setSoundsEnable(VideoLoadConfig.isListVideoSoundsEnable());
        super.onAutoPlay(playWidget);
    }

    public void setSelect(boolean select) {
        mIsSelect = select;
        updateAutoPlayState();
    }

    public void setDataLoad(boolean dataLoad) {
        mDataLoad = dataLoad;
        updateAutoPlayState();
    }
}
