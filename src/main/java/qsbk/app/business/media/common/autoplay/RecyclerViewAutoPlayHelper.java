/*
 * Autoplay base for a RecyclerView. A scroll listener registered in the constructor marks movement
 * and forwards each scroll step to onScroll with the current playing widget. It posts a check when
 * scrolling turns idle after movement. autoPlayEnable and findPlayWidget are left to subclasses,
 * and, unlike the list helpers, queued checks are not removed while scrolling.
 */
package qsbk.app.business.media.common.autoplay;

import android.arch.lifecycle.Lifecycle;
import android.support.v7.widget.RecyclerView;

import qsbk.app.business.media.video.PlayWidget;

public abstract class RecyclerViewAutoPlayHelper extends LifeCycleAutoPlayHelper{

    protected RecyclerView mRecyclerView;
    protected boolean mDataLoad = false;
    protected boolean mScrolled;

    public RecyclerViewAutoPlayHelper(Lifecycle lifecycle, RecyclerView recyclerView) {
        super(lifecycle);
        mRecyclerView = recyclerView;
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // An idle state with no onScrolled since the last idle report does nothing.
                if (mScrolled && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    mScrolled = false;
                    updateAutoPlayState();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                mScrolled = true;
                // The hook gets the mRecyclerView field rather than the callback argument,
                // together with the widget recorded at that moment, which may be null.
                onScroll(mRecyclerView, mPlayingWidget);
            }
        });

    }


    /**
     * Empty by default. Subclasses override it to react during scrolling, such as stopping a
     * widget that left the screen.
     */
    public void onScroll(RecyclerView recyclerView, PlayWidget playingWidget) {
    }

    public void setDataLoad(boolean load) {
        mDataLoad = load;
        updateAutoPlayState();
    }

    public boolean isDataLoad() {
        return mDataLoad;
    }

    public void updateAutoPlayState() {
        // The check is posted to the RecyclerView's queue, so it runs after the current work
        // rather than inline.
        mRecyclerView.post(updateTask);

    }
}
