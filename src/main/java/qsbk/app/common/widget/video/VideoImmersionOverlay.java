/*
 * End-of-video overlay that counts down and then asks its listener to play the next video, besides
 * offering replay and share buttons. show resets the count, and if countdown is enabled, posts
 * countDownTask 500 ms later. Each tick fades the caption in if it is transparent, decrements
 * timeSeconds, and rewrites the caption. It reposts itself every 1000 ms until the count reaches
 * 0, then calls onNext. reset removes the pending task and restores the count, so any button
 * click, cancelCountDown and detaching all stop the chain. Traced from show at 0 ms: ticks at 500,
 * 1500, 2500 and 3500 ms show 3, 2, 1, 0, and onNext fires at about 3.5 s.
 */
package qsbk.app.common.widget.video;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;

import qsbk.app.R;

public class VideoImmersionOverlay extends VideoOverlay implements View.OnClickListener {
    public ImageView replayView;
    public ImageView shareToWx;
    public ImageView shareToPyq;
    public ImageView shareToQQ;
    public TextView mPsView;

    private OnOverlayButtonClick mOnOverlayButtonClicklistener;
    /**
     * Remaining seconds shared by updatePsText, countDownTask and reset; it goes from 4 down to 0
     * and is set back to 4 after each finish or reset.
     */
    int timeSeconds = 4;
    private final static int INIT_TIME_SECONDS = 4;
    private final static long COUNT_DOWN_INTERVAL = 1000;
    /**
     * Replaced by setPs; when empty, updatePsText uses its fixed fallback phrase instead.
     */
    private CharSequence mTextCharSequence = "下一个视频";
    /**
     * Read only in show, so changing it affects the next show, not a countdown already running.
     */
    private boolean mIsCountDown = true;

    public interface OnOverlayButtonClick {
        void onReplayClick(View view);

        void onWxShareClick(View view);

        void onPYQShareClick(View view);

        void onQQShareClick(View view);

        void onNext();
    }

    /**
     * Empty implementations let callers override only the callbacks they need.
     */
    public static abstract class SimpleOverlayListener implements OnOverlayButtonClick {

        @Override
        public void onReplayClick(View view) {

        }

        @Override
        public void onWxShareClick(View view) {

        }

        @Override
        public void onPYQShareClick(View view) {

        }

        @Override
        public void onQQShareClick(View view) {

        }

        @Override
        public void onNext() {

        }
    }

    public VideoImmersionOverlay(Context context) {
        super(context);
    }

    public VideoImmersionOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoImmersionOverlay(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initWidget() {
        if (isInEditMode()) return;
        replayView = findViewById(R.id.replay);
        shareToWx = findViewById(R.id.wx);
        shareToPyq = findViewById(R.id.pyq);
        shareToQQ = findViewById(R.id.qq);
        mPsView = findViewById(R.id.ps);
        if (mPsView != null) {
            mPsView.setVisibility(GONE);
            VdsAgent.onSetViewVisibility(mPsView, GONE);
        }
        if (replayView != null) replayView.setOnClickListener(this);
        if (shareToWx != null) shareToWx.setOnClickListener(this);
        if (shareToPyq != null) shareToPyq.setOnClickListener(this);
        if (shareToQQ != null) shareToQQ.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        if (mOnOverlayButtonClicklistener == null) {

            return;
        }
        switch (v.getId()) {
            case R.id.replay:
                hide();
                mOnOverlayButtonClicklistener.onReplayClick(v);
                break;
            case R.id.wx:
                mOnOverlayButtonClicklistener.onWxShareClick(v);
                break;
            case R.id.pyq:
                mOnOverlayButtonClicklistener.onPYQShareClick(v);
                break;
            case R.id.qq:
                mOnOverlayButtonClicklistener.onQQShareClick(v);
                break;
        }
        // Replay hides the overlay and also stops the countdown, so no queued tick shows the
        // overlay again or moves on.
        if(R.id.replay == v.getId()){
            reset();
            hide();
        }else{
            stopCountDown();
        }
    }

    /**
     * Besides clearing the count and pending tick, this rewrites the caption to a fixed prefix
     * plus the text, without seconds, while leaving it transparent.
     */
    private void stopCountDown() {
        reset();
        if (mPsView != null) {
            mPsView.setText("下一个视频：" + mTextCharSequence);
        }
    }

    public void setOnOverlayButtonClicklistener(OnOverlayButtonClick onOverlayButtonClicklistener) {
        mOnOverlayButtonClicklistener = onOverlayButtonClicklistener;
    }

    public void setPs(CharSequence charSequence){
        mTextCharSequence = charSequence;
        if(mPsView != null){
            updatePsText();
        }
    }
    /**
     * The caption is the current count, a fixed phrase, then the text. For example, timeSeconds 3
     * with text "X" gives "3秒后播放:X".
     */
    public void updatePsText() {
        if(mPsView != null) {
            if(!TextUtils.isEmpty(mTextCharSequence)) {
                mPsView.setText(timeSeconds + "秒后播放:" + mTextCharSequence);
            }else{
                mPsView.setText(timeSeconds + "秒后播放下一个视频");
            }
            mPsView.setVisibility(VISIBLE);
            VdsAgent.onSetViewVisibility(mPsView, VISIBLE);
        }
    }

    /**
     * 此方法，展示结束浮层时，根据外部设置来开启/关闭 自动播放下一个视频功能
     */
    @Override
    public void show() {
        reset();
        updatePsText();
        setVisibility(VISIBLE);
        VdsAgent.onSetViewVisibility(this, VISIBLE);
        if(mPsView != null){
            // With countdown disabled, the caption stays gone and nothing is posted, so onNext is
            // never reached from here.
            mPsView.setVisibility(mIsCountDown ? VISIBLE : GONE);
            VdsAgent.onSetViewVisibility(mPsView, mIsCountDown ? VISIBLE : GONE);
            if(mIsCountDown) {
                showWithCountDown();
            }
        }
    }

    /**
     * Does not reset timeSeconds, so a direct call continues from the current count; alpha 0 lets
     * the first tick fade the caption in.
     */
    public void showWithCountDown() {
        if (mPsView != null) {
            mPsView.setAlpha(0);
            postDelayed(countDownTask, 500);
        }
    }

    /**
     * Removes no callbacks: a pending tick makes the overlay visible again (see countDownTask), so
     * only reset actually stops the countdown.
     */
    @Override
    public void hide() {
        setVisibility(GONE);
        VdsAgent.onSetViewVisibility(this, GONE);
    }

    public void cancelCountDown() {
        reset();
    }

    Runnable countDownTask = new Runnable() {
        @Override
        public void run() {
            // Reopens an overlay that was hidden while a tick was pending.
            if(getVisibility() == GONE) {
                setVisibility(VISIBLE);
                VdsAgent.onSetViewVisibility(VideoImmersionOverlay.this, VISIBLE);
            }
            if (mPsView != null && mPsView.getAlpha() == 0f)
                ObjectAnimator.ofFloat(mPsView, View.ALPHA, 0f, 1f).start();
            // Drops any other pending copy of this task, for example from a second
            // showWithCountDown call, so only one chain keeps ticking.
            removeCallbacks(this);
            timeSeconds--;
            updatePsText();
            if (timeSeconds > 0) {
                postDelayed(countDownTask, COUNT_DOWN_INTERVAL);
            } else {
                // Without a listener the count still wraps back to 4 and the chain ends, with no
                // advance.
                if (mOnOverlayButtonClicklistener != null) {
                    mOnOverlayButtonClicklistener.onNext();
                }
                // No repost here, so the chain stops; the next show starts again from 4.
                timeSeconds = INIT_TIME_SECONDS;
            }
        }
    };

    @Override
    public void reset() {
        // The pending tick is removed before the count is restored, so it cannot decrement the
        // fresh value.
        removeCallbacks(countDownTask);
        timeSeconds = INIT_TIME_SECONDS;
        if(mPsView != null){
            mPsView.setAlpha(0);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(countDownTask);
        reset();
    }

    public boolean isCountDown() {
        return mIsCountDown;
    }

    public void setCountDownEnable(boolean enable) {
        mIsCountDown = enable;
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_video_overlay;
    }
}
