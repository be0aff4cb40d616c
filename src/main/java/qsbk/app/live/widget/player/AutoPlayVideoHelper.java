/*
 * Plays the video in one RecyclerView item automatically, picking the target each time scrolling
 * comes to rest or the adapter data changes, and pausing it when scrolling starts or the host
 * pauses. attachToRecyclerView moves the scroll listener and data observer from the old list to
 * the new one, and it does this only on API 21 and above; on older devices nothing is attached and
 * nothing plays. Subclasses decide which child's AutoPlayVideoView is the target. mPlayerView
 * keeps the current target between calls, so a new target first pauses the old one. Hosts forward
 * onResume and onPause to resume or pause playback.
 */
package qsbk.app.live.widget.player;

import android.os.Build;
import android.support.v7.widget.RecyclerView;

/**
 *  自动播放视频帮助类
 */
public abstract class AutoPlayVideoHelper {

    /**
     * Set only by attachToRecyclerView; while it is null, the delayed, stop and find calls do
     * nothing.
     */
    protected RecyclerView mRecyclerView;

    /**
     * The last chosen target, or null; a different target pauses this one before it is replaced.
     */
    protected AutoPlayVideoView mPlayerView;

    /**
     * Id that subclasses look up inside each visible child to find its AutoPlayVideoView.
     */
    protected int mVideoViewId;

    public AutoPlayVideoHelper(int videoViewId) {
        mVideoViewId = videoViewId;
    }

    /**
     * Attaching the same list again does nothing, and passing null only detaches. Below API 21 the
     * whole call is skipped, so mRecyclerView stays null.
     */
    public void attachToRecyclerView(RecyclerView recyclerView) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if(mRecyclerView == recyclerView){
                return; // nothing to do
            }
            if(mRecyclerView != null){
                destroyCallbacks();
            }
            mRecyclerView = recyclerView;
            if(mRecyclerView != null){
                setupCallbacks();
            }
        }
    }

    /**
     * The observer goes only on the adapter present at this moment; an adapter set on the list
     * later is not observed.
     */
    protected void setupCallbacks() {
        mRecyclerView.addOnScrollListener(mScrollListener);
        RecyclerView.Adapter adapter = mRecyclerView.getAdapter();
        if(adapter != null){
            adapter.registerAdapterDataObserver(mDataObserver);
        }
    }

    protected void destroyCallbacks() {
        mRecyclerView.removeOnScrollListener(mScrollListener);
        RecyclerView.Adapter adapter = mRecyclerView.getAdapter();
        if(adapter != null){
            adapter.unregisterAdapterDataObserver(mDataObserver);
        }
    }

    /**
     * mScrolled records that the list really moved since the last idle state, so a touch with no
     * movement does not pick a new target.
     */
    private final RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {
        boolean mScrolled = false;

        @Override
        public void onScrollStateChanged(RecyclerView rv, int newState) {
            super.onScrollStateChanged(rv, newState);
            // Any other state, such as a drag starting or settling, or an idle with no movement,
            // pauses the current video and cancels a pending delayed start.
            if (newState == RecyclerView.SCROLL_STATE_IDLE && mScrolled) {
                mScrolled = false; // consume
                autoPlayTargetVideo();
            } else {
                stopPlayTargetVideo();
            }
        }

        @Override
        public void onScrolled(RecyclerView rv, int dx, int dy) {
            if (dx != 0 || dy != 0) {
                mScrolled = true;
            }
        }
    };

    /**
     * Content changes go through the 100 ms delayed start, so layout can settle before the target
     * is searched.
     */
    private final RecyclerView.AdapterDataObserver mDataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            delayAutoPlayTargetVideo();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            delayAutoPlayTargetVideo();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            delayAutoPlayTargetVideo();
        }
    };

    /**
     * If the target moves from view A to view B, A is paused and B becomes mPlayerView. B is then
     * started with toPlay when its path ends in .mp4, and otherwise with play, which prepares the
     * player again. A null target only pauses the old one.
     */
    protected void autoPlayTargetVideo() {
        AutoPlayVideoView targetVideoView = findTargetView();
        if(mPlayerView != targetVideoView){
            stopPlayTargetVideo();
            mPlayerView = targetVideoView;
        }
        if(mPlayerView != null) {
            if(mPlayerView.isVideo()) {
                mPlayerView.toPlay();
            } else {
                mPlayerView.play();
            }
        }
    }

    private Runnable mAutoPlayTargetVideoRunnable = new Runnable() {
        @Override
        public void run() {
            autoPlayTargetVideo();
        }
    };

    /**
     * Removing the pending runnable first means a burst of changes within 100 ms leads to a single
     * search.
     */
    protected void delayAutoPlayTargetVideo() {
        if(mRecyclerView != null){
            mRecyclerView.removeCallbacks(mAutoPlayTargetVideoRunnable);
            mRecyclerView.postDelayed(mAutoPlayTargetVideoRunnable, 100);
        }
    }

    public void onResume() {
        autoPlayTargetVideo();
    }

    public void onPause() {
        stopPlayTargetVideo();
    }

    /**
     * The pending delayed start is cancelled too, so a stop is not undone 100 ms later.
     */
    protected void stopPlayTargetVideo() {
        if(mRecyclerView != null) {
            mRecyclerView.removeCallbacks(mAutoPlayTargetVideoRunnable);
        }
        if(mPlayerView != null && mPlayerView.isVideoPlaying()) {
            mPlayerView.pause();
        }
    }

    /**
     * Returns null while detached or before the list has a layout manager.
     */
    protected AutoPlayVideoView findTargetView() {
        if(mRecyclerView != null) {
            RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
            if(layoutManager != null) {
                return findTargetView(layoutManager);
            }
        }
        return null;
    }

    public abstract AutoPlayVideoView findTargetView(RecyclerView.LayoutManager layoutManager);
}
