/*
 * Holds the full-screen container, its rotating layout and the full-screen player, and mShown
 * records whether landscape is showing. goAngle shows the container, moves playback over from the
 * source player when that is a different player, and rotates. goPortraitAndGone rotates back, and
 * only then hides the container and calls the dismiss listener with the full-screen player.
 */
package qsbk.app.common.widget.video.immersion2;

import android.view.View;

import qsbk.app.business.media.video.PlayWidget;
import qsbk.app.business.media.video.QBPlayerView;
import qsbk.app.business.media.video.RotateAnimLayout;

/**
 * Full-screen landscape playback: moves playback from a list cell's player into the full-screen
 * player and turns that layout sideways; going back turns it upright, hides it and tells the
 * listener, which moves playback back.
 */
public class VideoLandscape {

    public interface OnDismissListener {
        void onDismiss(QBPlayerView player);
    }

    private final View mContainer;
    private final RotateAnimLayout mRotateLayout;
    private final QBPlayerView mPlayerView;
    private OnDismissListener mOnDismissListener;
    private boolean mShown;

    public VideoLandscape(View container, RotateAnimLayout rotateLayout, QBPlayerView playerView) {
        mContainer = container;
        mRotateLayout = rotateLayout;
        mPlayerView = playerView;
    }

    public void setOnDismissListener(OnDismissListener listener) {
        mOnDismissListener = listener;
    }

    public boolean isShown() {
        return mShown;
    }

    public PlayWidget getPlayWidget() {
        return mPlayerView;
    }

    /** durationMs: the video's length, kept for the full-screen controls. */
    public void goAngle(int angle, QBPlayerView source, long durationMs) {
        mShown = true;
        mContainer.setVisibility(View.VISIBLE);
        // A null source, or the full-screen player itself, skips the switch, so calling goAngle
        // again while shown only rotates.
        if (source != null && source != mPlayerView) {
            QBPlayerView.switchPlayerToTarget(source, mPlayerView);
        }
        // Cleared so that a dismiss callback left by an earlier goPortraitAndGone cannot fire and
        // hide the container that was just shown.
        mRotateLayout.setAnimateListener(null);
        mRotateLayout.rotateToAngle(angle);
    }

    public void goPortraitAndGone() {
        // Repeated calls do nothing until goAngle runs again.
        if (!mShown) {
            return;
        }
        mShown = false;
        // The layout is already upright, so the container is dismissed at once instead of after a
        // reverse animation.
        if (mRotateLayout.getAngle() == 0) {
            dismissed();
            return;
        }
        mRotateLayout.setAnimateListener(new RotateAnimLayout.OnAnimateListener() {
            @Override
            public void onAnimationStart() {
            }

            @Override
            public void onAnimationEnd() {
            }

            @Override
            public void onBackToStart() {
                mRotateLayout.setAnimateListener(null);
                dismissed();
            }
        });
        mRotateLayout.reverse();
    }

    private void dismissed() {
        mContainer.setVisibility(View.INVISIBLE);
        if (mOnDismissListener != null) {
            mOnDismissListener.onDismiss(mPlayerView);
        }
    }
}
