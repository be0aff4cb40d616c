/*
 * Immersion controls that record whether they were visible at touch down, expose it through
 * isIsVisibleWhenTouchDown, and show themselves if they were hidden. Play state changes show the
 * controls only when playback ends and otherwise leave visibility alone.
 */
package qsbk.app.business.media.video;

import android.content.Context;
import android.util.AttributeSet;

import qsbk.app.business.media.common.IQBPlayer;

/**
 * 沉浸式播放控制界面，记录按下时控制界面是否可见
 */

public class ImmersionDragControlView extends ImmersionControlView {

    public ImmersionDragControlView(Context context) {
        super(context);
    }

    public ImmersionDragControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImmersionDragControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Captured before handleTouchDown shows the controls, so it reflects what the user saw; false
     * until the first touch down.
     */
    boolean mIsVisibleWhenTouchDown;

    @Override
    protected void initWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super.initWidget(context, attrs, defStyleAttr);
    }

    @Override
    public void updateShowOrHide() {

        // Every state other than END leaves visibility unchanged.
        if (mState == IQBPlayer.PlayState.STATE_END) {
            show();
        }
    }

    @Override
    public void handleTouchDown() {
        super.handleTouchDown();

        mIsVisibleWhenTouchDown = isVisible();

        if (!mIsVisibleWhenTouchDown) {
            show();
        }
    }

    public boolean isIsVisibleWhenTouchDown() {
        return mIsVisibleWhenTouchDown;
    }

    @Override
    public void handleTouchUp() {
        super.handleTouchUp();
    }
}
