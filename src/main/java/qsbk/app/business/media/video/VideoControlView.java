/*
 * Control layer for a video player that listens to an IQBPlayer's events and mirrors its state
 * onto optional play, pause, duration and overlay views, hiding itself after a timeout while
 * playing. setPlayer moves the event listener to the new player and calls updateAll. Each state
 * change then flows through onPlayStateChanged to updateState, which starts or stops a
 * self-reposting progress runnable, stores mState and refreshes every view. The hide timer and the
 * progress loop are both callbacks posted on this view's message queue. Subclasses may supply a
 * default layout and override the empty hooks.
 */
package qsbk.app.business.media.video;

import android.content.Context;
import android.content.res.TypedArray;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.growingio.android.sdk.autoburry.VdsAgent;

import qsbk.app.R;
import qsbk.app.business.media.common.IQBPlayer;
import qsbk.app.business.media.common.exception.IQBPlayException;
import qsbk.app.common.widget.video.VideoOverlay;

public class VideoControlView<T extends IQBPlayer> extends FrameLayout implements IQBPlayer.OnEventListener, View.OnClickListener
{
    private static final int DEFAULT_SHOW_TIMEOUT = 4000;
    private ControlVisibilityListener visibilityListener;
    /**
     * Interval in milliseconds between position callbacks while playing, so about 16 per second.
     */
    private long mUpdatePositionDelay = 60;

    private OnPositionUpdateListener positionUpdateListener;

    Runnable hideAction;
    T mPlayer;
    TextView mDurationView;
    ProgressBar mProgressView;
    int layoutId = 0;
    View mPlayBtn, mPauseBtn;
    VideoOverlay mOverlay;
    ToggleButton mSoundSwitchView;

    /**
     * Fallback duration in milliseconds, used while no player or no usable player duration is
     * available; -1 shows as "--:--".
     */
    public long defaultDuration = -1;
    /** 默认自动隐藏时间 */
    int showTimeoutMs;
    /**
     * Kept by the attach and detach callbacks so hideAfterTimeout only posts while the view is in
     * a window.
     */
    boolean isAttachedToWindow;

    public VideoControlView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initWidget(context, attrs, defStyleAttr);
    }

    public VideoControlView(Context context)
    {
        this(context, null);
    }

    public VideoControlView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    protected void initWidget(Context context, AttributeSet attrs, int defStyleAttr)
    {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.VideoControlView, defStyleAttr, 0);
        try {
            // Attribute index 0 of the VideoControlView styleable is the layout; without it
            // getDefaultLayoutId decides, and the base value 0 inflates nothing.
            layoutId = array.getResourceId(0, getDefaultLayoutId());
        } finally {
            array.recycle();
        }
        if(layoutId != 0) inflate(getContext(), layoutId, this);
            // These lookups run even when nothing was inflated, so any of these views may be null,
            // which is why every later use checks for null first.
            mPlayBtn = findViewById(R.id.iplayer_play_view);
            mPauseBtn = findViewById(R.id.iplayer_pause_view);
            mDurationView = findViewById(R.id.iplayer_duration_view);
            mProgressView = findViewById(R.id.iplayer_progress_view);
            mSoundSwitchView = findViewById(R.id.iplayer_sound_switch);
            mOverlay = findViewById(R.id.overlay);

            hideAction = new Runnable()
            {
                @Override
                public void run()
                {
                    hide();
                }
            };
            showTimeoutMs = DEFAULT_SHOW_TIMEOUT;
            if (mPlayBtn != null) mPlayBtn.setOnClickListener(this);
            if (mPauseBtn != null)mPauseBtn.setOnClickListener(this);
    }

    /** 当前状态是否为：播放 */
    protected boolean isPlaying()
    {
        return mPlayer != null && mPlayer.isPlaying();
    }

    @Override
    public void onPlayStateChanged(IQBPlayer player, int previousState, int newState)
    {
        updateState(newState);
    }

    @Override
    public void onVideoSizeChanged(IQBPlayer player, int width, int height)
    {

    }

    public void handleTouchDown()
    {

    }

    public void handleTouchUp()
    {

    }

    @Override
    public void onDataSourceChanged(Uri url)
    {

    }

    @Override
    public void onFirstFrameRendered(IQBPlayer player)
    {

    }

    @Override
    public void onError(IQBPlayException e)
    {
    }

    protected int mState = IQBPlayer.PlayState.STATE_RESET;

    private Runnable updateProgressAction = new Runnable()
    {
        @Override
        public void run()
        {
            // Removing itself first keeps at most one copy of this runnable queued, even when
            // PLAYING is posted again while the loop is running.
            removeCallbacks(this);
            if (mPlayer != null)
            {
                updatePosition();
                postDelayed(this, mUpdatePositionDelay);
            }
        }
    };

    public void updateState(int state)
    {
        switch (state)
        {
            case IQBPlayer.PlayState.STATE_PLAYING:
                // Only PLAYING starts the position loop; PAUSE, END and RESET stop it, and other
                // states such as buffering leave it as it is.
                post(updateProgressAction);
                break;
            case IQBPlayer.PlayState.STATE_PAUSE:
            case IQBPlayer.PlayState.STATE_END:
                removeCallbacks(updateProgressAction);
                break;
            case IQBPlayer.PlayState.STATE_RESET:
                removeCallbacks(updateProgressAction);
                break;
            default:
                break;
        }
        // mState is stored before updateAll so that showOrHideOverlay and getProgress see the new
        // state when no player is attached.
        mState = state;
        updateAll();

    }

    public void reset()
    {
        mState = IQBPlayer.PlayState.STATE_RESET;
        updateAll();
    }

    public void mayShow()
    {
    }

    public void updateShowOrHide()
    {
        // This only ever shows the controls, at the end or while buffering; hiding is left to hide
        // and the timeout.
        if(mPlayer != null && (mPlayer.getPlayState() == IQBPlayer.PlayState.STATE_END || mPlayer.getPlayState() == IQBPlayer.PlayState.STATE_BUFFERING)) {
            show();
        }
    }

    public interface ControlVisibilityListener {
        void onControlLayerVisible(int visibility);
    }

    public void setControlVisibilityListener(ControlVisibilityListener l){
        visibilityListener = l;
    }

    protected void updateBuffering()
    {
    }
    // 更新时长显示
    protected void updateDuration()
    {
        if (mDurationView != null)
        {
            if(mPlayer != null) {
                // getDuration falls back to defaultDuration, so a player that is not ready yet
                // still shows the fallback or "--:--".
                final long duration = getDuration();
                mDurationView.setText(getFormatTime(duration));
            }else{
                mDurationView.setText(defaultDuration > 0 ? QBPlayerView.getFormatTime(defaultDuration):"--:--");
            }
        }
    }

    public void updateAll()
    {
        // Calls run in a fixed order; visibility is settled first, then buttons, duration and
        // position, and the overlay last.
        updateShowOrHide();
        updatePlayAndPause();
        updateBuffering();
        updateDuration();
        updatePosition();
        showOrHideOverlay();
    }

    /** 显示或隐藏播放控制浮层底下的背景层 */
    protected void showOrHideOverlay()
    {
        if (mOverlay != null)
        {
            // The live player state wins when a player is attached; otherwise the cached mState
            // decides, so the end overlay stays visible after the player is detached.
            if ( (mPlayer != null && mPlayer.getPlayState() == IQBPlayer.PlayState.STATE_END)
                    || (mPlayer == null && mState == IQBPlayer.PlayState.STATE_END) ) {
                mOverlay.show();
            }
            else
            {
                mOverlay.hide();
            }
        }
    }
    public void updatePlayAndPause()
    {
        if (mPauseBtn != null)
        {
            int visibility = isPlaying() ? View.VISIBLE : View.GONE;
            mPauseBtn.setVisibility(visibility);
            VdsAgent.onSetViewVisibility(mPauseBtn,visibility);
        }
        if (mPlayBtn != null)
        {
            int visibility = isPlaying() ? View.GONE : View.VISIBLE;
            mPlayBtn.setVisibility(visibility);
            VdsAgent.onSetViewVisibility(mPlayBtn,visibility);
        }
    }


    public void setPlayer(T player)
    {
        if (mPlayer != null)
        {
            // The loop and listener are cut from the old player before switching, so no stale
            // events or position reads reach this view.
            removeCallbacks(updateProgressAction);
            mPlayer.removeOnEventListener(this);
        }
        this.mPlayer = player;
        if (mPlayer != null)
        {
            mPlayer.addOnEventListener(this);
            if (mPlayer.getPlayState() == IQBPlayer.PlayState.STATE_PLAYING)
            {
                post(updateProgressAction);
                hideAfterTimeout();
            }
            mState = mPlayer.getPlayState();
            updateAll();
        }
        else
        {
            // A null player goes through updateState so the progress loop is stopped and every
            // view falls back to its reset look.
            updateState(IQBPlayer.PlayState.STATE_RESET);
        }
    }

    public void hideAfterTimeout(){
        removeCallbacks(hideAction);
        // The 4000 ms default applies; a timeout of 0 or less, or a detached view, leaves the
        // controls up until hide is called.
        if (showTimeoutMs > 0 &&isAttachedToWindow)
        {
            postDelayed(hideAction, showTimeoutMs);
        }
    }

    public VideoControlView overlay(VideoOverlay overlay){
        mOverlay = overlay;
        return this;
    }

    public void hide()
    {
        removeCallbacks(hideAction);
        // Controls are never hidden while paused or ended, though any pending hide is still
        // cancelled first.
        if (!isPlaying()) return;
        internalHide();
        if (visibilityListener != null)visibilityListener.onControlLayerVisible(GONE);
    }

    protected void internalHide() {
        if (isVisible()) {
            setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(this, View.GONE);
        }
    }

    /**
     * 显示控制层
     */
    public void show()
    {
        // The listener hears only real changes; calling show on an already visible layer neither
        // notifies nor cancels a pending hide.
        if (!isVisible()) {
            removeCallbacks(hideAction);
            internalShow();
            if (visibilityListener != null)visibilityListener.onControlLayerVisible(VISIBLE);
        }
    }

    protected void internalShow(){
        setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(this, View.VISIBLE);
    }

    public void show(boolean autoShow)
    {
        show();
        // With autoShow true the controls show and are hidden again after showTimeoutMs if still
        // playing.
        if (autoShow) hideAfterTimeout();
    }




    protected int getProgress(){
        final float delta;
        if(mPlayer != null) {
            // Percent of the video played, truncated; for example a position of 1500 ms in 6000 ms
            // gives 25.
            delta = mPlayer.getCurrentPosition() * 100.0f / getDuration();
        }else if(mState == IQBPlayer.PlayState.STATE_END)
            delta = 100;
        else delta = 0;
        return (int) delta;
    }
    /**
     * 视频片长
     */
    protected long getDuration()
    {
        final long duration;
        // The player's duration is trusted only from READY onward and when positive; otherwise
        // defaultDuration is returned.
        if(mPlayer != null && mPlayer.getPlayState()>= IQBPlayer.PlayState.STATE_READY && mPlayer.getDuration() > 0) {
            duration= mPlayer.getDuration();
        }else duration = defaultDuration;
        return duration;
    }

    protected String getFormatTime(long time)
    {
        return time > 0 ? QBPlayerView.getFormatTime(time):"--:--";
    }
    protected float getProgressFloat(){
        final float progress;
        if(mPlayer != null)
            progress = mPlayer.getCurrentPosition() * 1.0f / getDuration();
        else progress = 0;
        return progress;
    }
    public boolean isVisible()
    {
        return getVisibility() == View.VISIBLE;
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        isAttachedToWindow = true;
        // A hide queued before attaching is never posted, so the timeout is scheduled again here.
        hideAfterTimeout();
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        isAttachedToWindow = false;
    }

    @Override
    public void onClick(View v)
    {
        // The click is reported to VdsAgent before the player is started or paused.
        VdsAgent.onClick(this, v);
        switch (v.getId())
        {
            case R.id.iplayer_play_view:
                if (mPlayer != null) mPlayer.start();
                break;
            case R.id.iplayer_pause_view:
                if (mPlayer != null) mPlayer.pause();
                break;
        }
    }

    public void updatePosition()
    {
        // Positions are reported only while playing and past buffering, with the player's raw
        // duration rather than the defaultDuration fallback.
        if (mPlayer != null && positionUpdateListener != null && mPlayer.isPlaying() && mPlayer.getPlayState() > IQBPlayer.PlayState.STATE_BUFFERING)
            positionUpdateListener.onPositionUpdate(mPlayer.getCurrentPosition(), mPlayer.getDuration());
    }
    // 子类可重写以提供默认布局
    protected int getDefaultLayoutId() {
        return 0;
    }

    public void cancelTasks()
    {
        // Only the overlay is reset here; the hide timer and progress loop keep their posted
        // callbacks.
        if(mOverlay != null)mOverlay.reset();
    }

    public interface OnPositionUpdateListener{
        /**
         * 视频播放进度更新时被调用
         */
        void onPositionUpdate(long pos, long duration);
    }

    public void setOnPositionUpdateListener(OnPositionUpdateListener l){
        positionUpdateListener = l;
    }
}
