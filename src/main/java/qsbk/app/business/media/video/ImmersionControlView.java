/*
 * Immersive controls that keep a seek bar, elapsed-time text, thin progress bar and buffering
 * indicator in step with the player, and let the user seek by dragging the bar or swiping across
 * the gesture layout. Both seek paths seek to a fraction of the duration and start the player if
 * it is not playing. mIsSeeking keeps updatePosition from overwriting the bar and time during a
 * drag or swipe. A touch down cancels the pending hide, shows the controls and restarts the hide
 * timer; playback end pins the bar at 100, and an error hides the buffering view and the controls.
 */
package qsbk.app.business.media.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;

import qsbk.app.R;
import qsbk.app.business.media.common.IQBPlayer;
import qsbk.app.business.media.common.exception.IQBPlayException;
import qsbk.app.common.widget.SeekView;
import qsbk.app.common.widget.video.VideoImmersionOverlay;
import qsbk.app.common.widget.video.immersion2.VideoGestureLayout2;

/**
 * 沉浸式播放控制界面，包括：滑动调整进度，进度条，时间，缓冲提示等
 */

public class ImmersionControlView extends VideoControlView {

    /**
     * True while the user drags the bar or swipes; set by both seek listeners and read by
     * updatePosition.
     */
    boolean mIsSeeking;
    View mBufferingView;
    SeekView mSeekView;
    TextView mTimeView;
    VideoGestureLayout2 mGestureLayout;
    ProgressBar mProgressBar;

    public ImmersionControlView(Context context) {
        super(context);
    }

    public ImmersionControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImmersionControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super.initWidget(context, attrs, defStyleAttr);

        // A lookup returns null when the inflated layout lacks that id, which the null checks
        // below guard against.
        mSeekView = findViewById(R.id.iplayer_seekbar);
        mDurationView = findViewById(R.id.iplayer_duration_view);
        mTimeView = findViewById(R.id.iplayer_position_view);
        mProgressBar = findViewById(R.id.video_progress);
        mBufferingView = findViewById(R.id.iplayer_buffering_view);
        mGestureLayout = findViewById(R.id.iplayer_guesture_view);

        if (mSeekView != null) {
            mSeekView.addOnSeekViewChangeListener(new SeekView.OnSeekViewChangeListener() {
                @Override
                public void onProgressChanged(SeekView seekView, int progress, boolean fromUser) {
                    if (mPlayer != null) {
                        // Only previews the time while dragging; the player is sought when the
                        // touch stops. Example: progress 30 of max 100 gives 0.3, so a 60000 ms
                        // clip shows the time for 18000 ms.
                        float pecentage = progress * 1.0f / seekView.getMax();
                        if (mTimeView != null) {
                            mTimeView.setText(getFormatTime((long) (getDuration() * pecentage)));
                        }
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekView seekView) {
                    mIsSeeking = true;
                }

                @Override
                public void onStopTrackingTouch(SeekView seekView) {
                    mIsSeeking = false;
                    if (mPlayer != null) {

                        long duration = getDuration();
                        // A duration of zero or less skips the seek, but a stopped player is still
                        // started.
                        if (duration > 0) {
                            mPlayer.seekTo((long) (duration * mSeekView.getProgressPercent()));
                        }
                        if (!mPlayer.isPlaying()) {
                            mPlayer.start();
                        }
                    }

                    hideAfterTimeout();
                }
            });
        }

        if (mGestureLayout != null) {
            mGestureLayout.setOnGestureListener(new VideoGestureLayout2.VideoGuestureListener() {
                @Override
                public void onHorizantalScroll(int startX, int deltaX, boolean end) {
                    // end is false during the swipe, so mIsSeeking stays true until the final
                    // call.
                    mIsSeeking = !end;
                    int width = mGestureLayout.getMeasuredWidth();
                    if (width > 0) {
                        // Example: width 1000 px and deltaX 250 give 0.25; with max 100 and
                        // progress 40, progress becomes 65. Only fractions above 1 are clamped.
                        float pecentage = deltaX * 1.0f / width;
                        int progress = mSeekView.getProgress();
                        if (pecentage > 1) {
                            pecentage = 1.0f;
                        }
                        progress += (int) (mSeekView.getMax() * pecentage);
                        mSeekView.setProgress(progress, end);

                        // The player is sought on each intermediate call; the final call with end
                        // true only sets the bar.
                        if (!end) {
                            if (mPlayer != null) {
                                long duration = getDuration();
                                if (duration > 0) {
                                    mPlayer.seekTo((long) (duration * mSeekView.getProgressPercent()));
                                }
                                if (!mPlayer.isPlaying()) {
                                    mPlayer.start();
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handle = super.dispatchTouchEvent(ev);

        // Runs after super dispatch; every touch down cancels the pending hide, shows the controls
        // if hidden and reschedules the hide.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            removeCallbacks(hideAction);
            mayShow();
        }

        return handle;
    }

    @Override
    public void updatePosition() {
        super.updatePosition();
        if (mPlayer != null) {
            float pecentage = getProgressFloat();
            // While buffering nothing is updated, so the bar, time and progress bar keep their
            // last values.
            if (mPlayer.getPlayState() == IQBPlayer.PlayState.STATE_BUFFERING) {
                return;
            }
            if (mSeekView != null && mPlayer != null) {
                // Order of cases: RESET puts the bar at 0, END in the player or in mState puts it
                // at 100, and otherwise it follows playback unless a seek is in progress, e.g.
                // 0.42 gives 42.
                if (mPlayer.getPlayState() == IQBPlayer.PlayState.STATE_RESET) {
                    if (mSeekView != null) {
                        mSeekView.setProgress(0);
                    }
                } else if (mPlayer.getPlayState() == IQBPlayer.PlayState.STATE_END || mState == IQBPlayer.PlayState.STATE_END) {
                    mSeekView.setProgress(100);
                } else if (!mSeekView.isSeeking() && !mIsSeeking) {
                    mSeekView.setProgress((int) (pecentage * 100));
                }
            }

            // The time label is frozen during a seek so the preview text from the seek listener
            // stays visible.
            if (mTimeView != null && !mSeekView.isSeeking() && !mIsSeeking) {
                mTimeView.setText(QBPlayerView.getFormatTime((int) (getDuration() * pecentage)));
            }

            if (mProgressBar != null) {
                // The thin progress bar keeps following playback even during a seek.
                mProgressBar.setProgress((int) (pecentage * 100));
            }
        }
    }

    @Override
    public void onPlayStateChanged(IQBPlayer player, int old, int newState) {
        super.onPlayStateChanged(player, old, newState);
        if (newState == IQBPlayer.PlayState.STATE_END) {
            if (mSeekView != null) {
                // Pins the bar at 100 without waiting for a final position update.
                mSeekView.setProgress(100);
            }
        }
    }

    @Override
    protected void updateBuffering() {
        super.updateBuffering();
        if (mPlayer != null && mBufferingView != null) {
            // Relies on the numeric order of PlayState constants: any state above STATE_BUFFERING
            // hides the indicator, STATE_BUFFERING shows it, and lower values leave it as it is.
            if (mPlayer.getPlayState() > IQBPlayer.PlayState.STATE_BUFFERING) {
                mBufferingView.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(mBufferingView, View.GONE);
            } else if (mPlayer.getPlayState() == IQBPlayer.PlayState.STATE_BUFFERING) {
                mBufferingView.setVisibility(VISIBLE);
                VdsAgent.onSetViewVisibility(mBufferingView, VISIBLE);
            }
        }
    }

    @Override
    protected void updateDuration() {
        super.updateDuration();
    }

    @Override
    public void updatePlayAndPause() {
        super.updatePlayAndPause();
        if (mPlayer != null) {
            // Once playing, the thin progress bar becomes visible and any overlay countdown is
            // cancelled.
            if (mPlayer.isPlaying()) {
                if (mProgressBar != null) {
                    mProgressBar.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(mProgressBar, View.VISIBLE);
                }
                if (mOverlay instanceof VideoImmersionOverlay) {
                    ((VideoImmersionOverlay) mOverlay).cancelCountDown();
                }
            }
        }
    }

    @Override
    protected void showOrHideOverlay() {

        // The overlay countdown is enabled in every state except RESET, set before the parent
        // decides whether to show the overlay.
        if (mOverlay instanceof VideoImmersionOverlay) {
            ((VideoImmersionOverlay) mOverlay).setCountDownEnable(mState != IQBPlayer.PlayState.STATE_RESET);
        }
        super.showOrHideOverlay();
    }

    @Override
    public void mayShow() {
        // Shows only when hidden, but restarts the hide timer every time.
        if (!isVisible()) {
            show();
        }
        hideAfterTimeout();
    }

    @Override
    public void onError(IQBPlayException exception) {
        super.onError(exception);

        if (mBufferingView != null) {
            mBufferingView.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(mBufferingView, View.GONE);
        }

        // Goes through internalHide, which subclasses override to hide only part of the view.
        internalHide();
    }

    @Override
    public void handleTouchDown() {
        super.handleTouchDown();
    }

    @Override
    public void handleTouchUp() {
        super.handleTouchUp();
    }
}
