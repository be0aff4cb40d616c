/*
 * Full-screen controls where a touch down makes the controls visible and a single tap toggles
 * them. A tap hides controls that were already visible at touch down; otherwise it schedules them
 * to hide after the timeout. Play state changes show the controls only when playback ends.
 */
package qsbk.app.business.media.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import qsbk.app.business.media.common.IQBPlayer;

/**
 * 全屏视频控制界面，点击切换显示或隐藏
 */

public class FullScreenControlView extends ImmersionControlView {

    public FullScreenControlView(Context context) {
        super(context);
    }

    public FullScreenControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FullScreenControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Visibility captured in handleTouchDown before it forces the controls shown, so the tap
     * handler sees what the user saw.
     */
    boolean isVisible;

    @Override
    protected void initWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super.initWidget(context, attrs, defStyleAttr);

        if (mGestureLayout != null) {
            mGestureLayout.setGestureDetector(new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {

                    // Tests the recorded value, not current visibility, which handleTouchDown has
                    // just made true.
                    if (isVisible) {
                        hide();
                    } else {
                        hideAfterTimeout();
                    }

                    return super.onSingleTapUp(e);
                }

            }));
        }
    }

    @Override
    public void updateShowOrHide() {

        // Only the end state shows the controls; every other state leaves visibility unchanged.
        if (mState == IQBPlayer.PlayState.STATE_END) {
            show();
        }
    }

    @Override
    public void handleTouchDown() {
        super.handleTouchDown();

        isVisible = isVisible();

        if (!isVisible) {
            show();
        }
    }

    @Override
    public void handleTouchUp() {
        super.handleTouchUp();
    }
}
