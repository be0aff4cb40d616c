/*
 * Follows voice playback inside an AbsListView. The constructor registers nothing, so one of the
 * attachTo overloads must wire up both the slide-out detection and the scroll listener. That
 * scroll listener records the first visible position whose player is playing or preparing.
 * onItemSlideOut clears that record when such an item leaves the screen but keeps its audio
 * playing. Subclasses map a position to its player view through getItemPlayerCallback, and stop()
 * halts every playing item among the visible children.
 */
package qsbk.app.business.media.voice;

import android.view.ViewGroup;
import android.widget.AbsListView;

import qsbk.app.common.widget.PtrLayout;
import qsbk.app.common.widget.listview.ItemSlideOutSupport;
import qsbk.app.common.widget.listview.ListViewScrollSupport;
import qsbk.app.qycircle.audiotreehole.widget.AbsAudioPlayView;
import qsbk.app.utils.LogUtil;

/**
 * ListView中语音播放的管理
 */
public abstract class VoiceInListView implements ItemSlideOutSupport.OnItemSlideOutListener {

    public static final String TAG = VoiceInListView.class.getSimpleName();
    public static final boolean DEBUG = true;

    private AbsListView mListView;
    private int mCurrentPlayPosition = -1;

    public VoiceInListView(AbsListView listView) {
        this.mListView = listView;
    }


    public AbsListView.OnScrollListener getPlayingItemListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Example: first 4 with 3 visible scans 4..6; with 0 visible the end is below the
            // start and nothing is scanned.
            int lastVisibleItem = firstVisibleItem + visibleItemCount - 1;
            for (int i = firstVisibleItem; i <= lastVisibleItem; i++) {
                AbsAudioPlayView playCallback = getItemPlayerCallback(view, i);
                if (playCallback != null) {
                    // Stops at the first match, so with several active items only the topmost is
                    // recorded.
                    if (playCallback.isPlaying() || playCallback.isPreparing()) {
                        mCurrentPlayPosition = i;
                        break;
                    }
                }
            }
        }
    };


    public void stop() {
        if (mListView != null) {
            int firstVisibleItemIndex = mListView.getFirstVisiblePosition();
            // Covers one position per attached child, starting at the first visible one.
            for (int i = firstVisibleItemIndex; i <= mListView.getChildCount() + firstVisibleItemIndex - 1; i++) {
                AbsAudioPlayView playCallback = getItemPlayerCallback(mListView, i);
                if (playCallback != null && playCallback.isPlaying()) {
                    playCallback.stop();
                }
            }
        }
    }

    public void attachTo(PtrLayout listView) {

        // Slide-out notifications reach this object through the support added to the PtrLayout.
        ItemSlideOutSupport slideOutSupport = ItemSlideOutSupport.addTo(listView);
        slideOutSupport.setOnItemSlideOutListener(this);
        listView.addOnScrollListener(getPlayingItemListener);
    }

    public void attachTo(ListViewScrollSupport scrollSupport) {

        ItemSlideOutSupport slideOutSupport = new ItemSlideOutSupport();
        slideOutSupport.setOnItemSlideOutListener(this);
        // Slide-out support is added before the playing listener, so each scroll passes through it
        // first.
        scrollSupport.addOnScrollListener(slideOutSupport);
        scrollSupport.addOnScrollListener(getPlayingItemListener);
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
