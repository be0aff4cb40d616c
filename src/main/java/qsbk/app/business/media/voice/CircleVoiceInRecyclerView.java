/*
 * Follows voice playback inside a RecyclerView whose layout manager is a LinearLayoutManager. The
 * constructor attaches a scroll listener. On each scroll, that listener records the first visible
 * position that is playing or preparing. It then checks whether the previously first or last
 * visible position has left the visible range and passes it to onItemSlideOut, and afterwards
 * forwards the event to listeners added through addOtherOnScrollListener. Subclasses map a
 * position to its player view through getItemPlayerCallback. stop() halts visible playing items,
 * while an item sliding out leaves its audio playing.
 */
package qsbk.app.business.media.voice;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import qsbk.app.common.widget.listview.ItemSlideOutSupport;
import qsbk.app.qycircle.audiotreehole.widget.AbsAudioPlayView;
import qsbk.app.utils.LogUtil;

/**
 * RecyclerView中语音播放的管理，对应VoiceInListView
 */
public abstract class CircleVoiceInRecyclerView implements ItemSlideOutSupport.OnItemSlideOutListener {

    public static final String TAG = CircleVoiceInRecyclerView.class.getSimpleName();
    public static final boolean DEBUG = true;

    private RecyclerView mListView;
    private int mCurrentPlayPosition = -1;

    /**
     * Extra listeners receive events only through getPlayingItemListener; duplicates are rejected
     * by equals.
     */
    private List<RecyclerView.OnScrollListener> listeners = new ArrayList<>();

    /**
     * 记录上次第一个可见的item
     */
    private int lastFrontVisiblePosition;
    /**
     * 记录上次最后一个可见的item
     */
    private int lastEndVisiblePosition;


    public void addOtherOnScrollListener(RecyclerView.OnScrollListener listener){
        if (!listeners.contains(listener)){
            listeners.add(listener);
        }
    }


    public RecyclerView.OnScrollListener getPlayingItemListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // State changes are forwarded for any layout manager, while scroll offsets are
            // forwarded only for a LinearLayoutManager.
            for (RecyclerView.OnScrollListener listener : listeners) {
                listener.onScrollStateChanged(recyclerView, newState);
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {

                int firstVisiblePosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                int lastVisiblePosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
                // With an empty list both positions are RecyclerView.NO_POSITION (-1), so the loop
                // runs once with -1 and getItemPlayerCallback must accept it.
                for (int i = firstVisiblePosition; i <= lastVisiblePosition; i++) {
                    AbsAudioPlayView playCallback = getItemPlayerCallback(recyclerView, i);
                    if (playCallback != null) {
                        if (playCallback.isPlaying() || playCallback.isPreparing()) {
                            mCurrentPlayPosition = i;
                            break;
                        }
                    }
                }

                // 上次首尾可见的item滑出可见范围时通知
                if (lastFrontVisiblePosition < firstVisiblePosition || lastFrontVisiblePosition > lastVisiblePosition) {
                    onItemSlideOut(recyclerView, lastFrontVisiblePosition);
                }
                // Updated after the check so the next scroll compares against this range.
                lastFrontVisiblePosition = firstVisiblePosition;
                if (lastEndVisiblePosition > lastVisiblePosition || lastEndVisiblePosition < firstVisiblePosition) {
                    onItemSlideOut(recyclerView, lastEndVisiblePosition);
                }
                lastEndVisiblePosition = lastVisiblePosition;



                for (RecyclerView.OnScrollListener listener : listeners) {
                    listener.onScrolled(recyclerView, dx, dy);
                }


            }
        }
    };


    public CircleVoiceInRecyclerView(RecyclerView listView) {
        this.mListView = listView;

        mListView.addOnScrollListener(getPlayingItemListener);
    }

    public void stop() {
        // Without a LinearLayoutManager there is no first visible position to start from, so
        // nothing is stopped.
        if (mListView == null || !(mListView.getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }
        int firstVisibleItemIndex = ((LinearLayoutManager) mListView.getLayoutManager()).findFirstVisibleItemPosition();
        // Covers one position per attached child, starting at the first visible one.
        for (int i = firstVisibleItemIndex; i <= mListView.getChildCount() + firstVisibleItemIndex - 1; i++) {
            AbsAudioPlayView playCallback = getItemPlayerCallback(mListView, i);
            if (playCallback != null && playCallback.isPlaying()) {
                playCallback.stop();
            }
        }
    }


    @Override
    public void onItemSlideOut(ViewGroup adapterView, int position) {
        AbsAudioPlayView playCallback = getItemPlayerCallback(adapterView, position);
        if (playCallback != null) {
            // Idle items are ignored; only a playing or preparing item clears the tracked
            // position.
            if (playCallback.isPlaying() || playCallback.isPreparing()) {
                // 划走时不暂停播放，只记录日志
                LogUtil.e("qsbk.audio", "onItemSlideOut划走了，不暂停语音播放, position:" + position);

                mCurrentPlayPosition = -1;
            }
        }
    }

    /**
     * 获取位置的播放接口回调
     */
    public abstract AbsAudioPlayView getItemPlayerCallback(ViewGroup listView, int position);
}
