/*
 * Immersion controls that show and hide only the control_hide region instead of the whole view,
 * and report visibility from that region. Play state changes never toggle visibility directly;
 * entering PLAYING only schedules the hide timeout.
 */
package qsbk.app.business.media.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;

import qsbk.app.R;
import qsbk.app.business.media.common.IQBPlayer;

/**
 * 沉浸式播放控制界面，显示隐藏时只切换 control_hide 区域
 */

public class ImmersionQiushiControlView extends ImmersionControlView {

    /**
     * The region toggled by internalShow and internalHide and read by isVisible; they use it
     * without a null check, so initWidget must find it first.
     */
    View mToHideView;

    public ImmersionQiushiControlView(Context context) {
        super(context);
    }

    public ImmersionQiushiControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImmersionQiushiControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super.initWidget(context, attrs, defStyleAttr);
        mToHideView = findViewById(R.id.control_hide);
    }

    /**
     * Empty so state changes alone never show or hide the region.
     */
    @Override
    public void updateShowOrHide() {
    }

    @Override
    public void onPlayStateChanged(IQBPlayer player, int old, int newState) {
        super.onPlayStateChanged(player, old, newState);

        if (newState == IQBPlayer.PlayState.STATE_PLAYING) {
            hideAfterTimeout();
        }
    }

    @Override
    protected void internalHide() {
        // INVISIBLE keeps the region's layout space, so surrounding views do not shift when it
        // hides.
        mToHideView.setVisibility(INVISIBLE);
        VdsAgent.onSetViewVisibility(mToHideView, INVISIBLE);
    }

    @Override
    protected void internalShow() {
        mToHideView.setVisibility(VISIBLE);
        VdsAgent.onSetViewVisibility(mToHideView, VISIBLE);
    }


    @Override
    public boolean isVisible() {
        // Visibility reflects only the region, not the whole control view.
        return mToHideView.getVisibility() == VISIBLE;
    }
}
