/*
 * Extends the list control view with a centre play button, shown whenever the video is neither
 * playing nor finished.
 */
package qsbk.app.business.media.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;

import qsbk.app.R;
import qsbk.app.business.media.common.IQBPlayer;

/**
 * 用于显示视频播放的控制器
 */

public class TinyVideoControlView extends QiushiListVideoControlView {
    View mCenterPlayView;

    public TinyVideoControlView(Context context) {
        super(context);
    }

    public TinyVideoControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TinyVideoControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super.initWidget(context, attrs, defStyleAttr);
        // The id must exist in layout_tiny_video_control, since updatePlayAndPause uses the view
        // without a null check.
        mCenterPlayView = findViewById(R.id.iplayer_play_center);
    }

    @Override
    public void updatePlayAndPause() {
        super.updatePlayAndPause();
        int visible;
        // Example: PAUSE shows the button; PLAYING or END hides it.
        visible = isPlaying() || mState == IQBPlayer.PlayState.STATE_END ? GONE : VISIBLE;
        mCenterPlayView.setVisibility(visible);
        // The same visibility is reported to VdsAgent after it is applied.
        VdsAgent.onSetViewVisibility(mCenterPlayView, visible);
    }

    @Override
    protected int getDefaultLayoutId() {
        return R.layout.layout_tiny_video_control;
    }
}
