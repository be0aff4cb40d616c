/*
 * Base class for lists inside a PtrLayout. It listens to the layout's scroll events and stops a
 * playing widget that scrolls off screen. It re-checks autoplay once scrolling settles after
 * movement. Every check is posted to the PtrLayout rather than run inline. Subclasses only choose
 * which widget is the target.
 */
package qsbk.app.business.media.common.autoplay;

import android.arch.lifecycle.Lifecycle;
import android.widget.AbsListView;

import qsbk.app.business.media.video.PlayWidget;
import qsbk.app.common.widget.PtrLayout;

public abstract class PtrListAutoPlayHelper extends LifeCycleAutoPlayHelper {

    protected PtrLayout mPtr;
    protected boolean mIsSelect;//是否被选中
    protected boolean mDataLoad = false;

    /**
     * Set by every onScroll and cleared at the idle report that posts a check. An idle state with
     * no movement in between therefore posts nothing.
     */
    protected boolean scrolled;//是否在上一次循环中滚动过
    AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Any non-idle state, or idle without movement, removes every queued instance of
            // updateTask, so checks queued before or during a drag do not fire mid-scroll.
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
                        // Only a playing widget is stopped and released. A paused off-screen
                        // widget stays recorded until the next check.
                        mPlayingWidget.stop();
                        mPlayingWidget.setPlayer(null);
                        mPlayingWidget = null;
                    }
                }
            }

            scrolled = true;
        }
    };

    public PtrListAutoPlayHelper(Lifecycle lifecycle, PtrLayout ptrLayout) {
        super(lifecycle);
        mPtr = ptrLayout;
        // The listener is added to the PtrLayout, so scroll events arrive without touching the
        // inner list directly.
        mPtr.addOnScrollListener(mOnScrollListener);
    }


    public void updateAutoPlayState() {
        // The check runs later on the layout's queue rather than immediately. Several quick setter
        // calls queue several runs, each reading the flags as they are at that time.
        mPtr.post(updateTask);
    }

    public abstract PlayWidget findPlayWidget();

    @Override
    public boolean autoPlayEnable() {
        // For example, while deselected, setSelect(true) with data loaded and resumed posts a
        // check that starts playback.
        return mIsSelect && mDataLoad && isResume();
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
