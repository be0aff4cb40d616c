/*
 * Variant of AbsAudioPlayView that chooses between two layouts from a styleable scene attribute.
 * It supplies publish-style play and pause icons, a rounded background and formatTime1 for time
 * text.
 */
package qsbk.app.qycircle.audiotreehole.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import qsbk.app.R;

/**
 * 美化播放控件
 */
public final class AudioPlayPublishView extends AbsAudioPlayView {

    /**
     * Scene read from XML. 0, which is also the value when the attribute is absent, selects the
     * list layout; any other value selects the standalone layout.
     */
    private int mScene;

    public AudioPlayPublishView(Context context) {
        this(context, null);
    }

    public AudioPlayPublishView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AudioPlayPublishView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override protected void initAttributeSet(Context context, AttributeSet attrs, int defStyle) {
        // Superclass attributes are read first, then this view's own styleable array.
        super.initAttributeSet(context, attrs, defStyle);
        final TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.AudioPlayPublishView);
        try {
            // Index 0 is the first attribute of the AudioPlayPublishView styleable. recycle in
            // finally returns the TypedArray even if reading throws.
            mScene = arr.getInt(0, 0);
        } finally {
            arr.recycle();
        }
    }

    @Override protected int getLayoutResId() {
        // For example, scene 1 gives audio_record_publish_view and scene 0 gives
        // audio_record_publish_list_view.
        return mScene == 0 ? R.layout.audio_record_publish_list_view : R.layout.audio_record_publish_view;
    }

    /**
     * 格式转换
     */
    @Override protected String formatTimemillis(long timemillis) {
        return Utils.formatTime1(timemillis);
    }

    /**
     * 设置暂停时的图标
     */
    @Override protected int getPauseDrawableRes() {
        return R.drawable.ic_sound_pause_publish;
    }

    /**
     * 设置播放时的图标
     */
    @Override protected int getPlayDrawableRes() {
        return R.drawable.ic_sound_play_publish;
    }

    /**
     * 是否需要背景的圆角
     */
    @Override protected boolean needCornerBg() {
        return true;
    }
}
