/*
 * Comment-style player built on AbsAudioPlayView. It supplies the comment layout, the comment play
 * and pause icons, the rounded background and Utils.formatTime0 for the remaining-time label.
 */
package qsbk.app.qycircle.audiotreehole.widget;

import android.content.Context;
import android.util.AttributeSet;

import qsbk.app.R;

/**
 * 评论波形图播放UI
 */

public final class AudioPlayCommentView extends AbsAudioPlayView {
    public AudioPlayCommentView(Context context) {
        super(context);
    }

    public AudioPlayCommentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AudioPlayCommentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Returning true makes the base init() apply the bg_circle_voice_hole background to this view.
     */
    @Override
    protected boolean needCornerBg() {
        return true;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.audio_record_comment_view;
    }

    @Override
    protected int getPlayDrawableRes() {
        return R.drawable.ic_sound_play_comment;
    }

    @Override
    protected int getPauseDrawableRes() {
        return R.drawable. ic_sound_pause_comment;
    }

    @Override
    protected String formatTimemillis(long timemillis) {
        return Utils.formatTime0(timemillis);
    }


}
