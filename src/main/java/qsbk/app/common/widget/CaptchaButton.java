/*
 * Wraps a CountDownTimer so at most one count runs per button: a new start cancels the old count,
 * and detaching from the window cancels it too. Ticks and the end go to the listener, which
 * decides what the button shows.
 */
package qsbk.app.common.widget;

import android.content.Context;
import android.os.CountDownTimer;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

/**
 * The "get verification code" button: counts down, telling its listener each tick and at the end.
 */
public class CaptchaButton extends AppCompatButton {

    public interface OnTickListener {
        void onTick(CaptchaButton capcha, long millisUntilFinished);

        void onFinish(CaptchaButton capcha);
    }

    private CountDownTimer mTimer;
    private OnTickListener mOnTickListener;

    public CaptchaButton(Context context) {
        super(context);
    }

    public CaptchaButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CaptchaButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnTickListener(OnTickListener listener) {
        mOnTickListener = listener;
    }

    public void startCountDown(long millisInFuture, long countDownInterval) {
        // Cancelling first keeps two timers from ticking into the same listener.
        stopCountDown();
        mTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (mOnTickListener != null) {
                    mOnTickListener.onTick(CaptchaButton.this, millisUntilFinished);
                }
            }

            @Override
            public void onFinish() {
                // Cleared before notifying, so a new count started from the listener's onFinish
                // keeps its timer reference.
                mTimer = null;
                if (mOnTickListener != null) {
                    mOnTickListener.onFinish(CaptchaButton.this);
                }
            }
        };
        mTimer.start();
    }

    /** Stops the count without calling onFinish. */
    public void stopCountDown() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Keeps ticks from reaching the listener after the view leaves the window.
        stopCountDown();
        super.onDetachedFromWindow();
    }
}
