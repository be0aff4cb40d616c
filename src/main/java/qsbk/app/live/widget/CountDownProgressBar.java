/*
 * A ProgressBar that fills from 0 to 100 as a CountDownTimer runs down, ticking every 100 ms.
 * setTime cancels any running timer, builds a new one for the given duration, resets progress and
 * starts it. The constructor runs setTime with the XML milliseconds attribute, so counting begins
 * on inflation. bind attaches a TextView, shows the bar and restarts the count. When the timer
 * finishes, the bar hides itself and writes a fixed tip string to that TextView.
 */
package qsbk.app.live.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;

import qsbk.app.live.R;

/**
 * 倒计时进度条
 */
public class CountDownProgressBar extends ProgressBar {

    private CountDownTimer mCountDownTimer;
    private int mMilliseconds;
    private TextView tvTips;

    public CountDownProgressBar(Context context) {
        this(context, null);
    }

    public CountDownProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CountDownProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs, defStyleAttr);
    }

    private void init(AttributeSet attrs, int defStyleAttr) {
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.CountDownProgressBar, defStyleAttr, 0);
        if (ta != null) {
            mMilliseconds = ta.getInt(R.styleable.CountDownProgressBar_milliseconds, 0);
            ta.recycle();
        }
        setTime(mMilliseconds);
    }

    public void setTime(int milliseconds) {
        mMilliseconds = milliseconds;
        // Cancelling first keeps an earlier timer from ticking into the new count.
        stopCountDown();
        initCounter();
        setProgress(0);
        startCountDown();
    }

    private void initCounter() {
        mCountDownTimer = new CountDownTimer(mMilliseconds, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                calculateProgress(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                setVisibility(View.GONE);
                // Reports the visibility change to VdsAgent alongside the real setVisibility call.
                VdsAgent.onSetViewVisibility(CountDownProgressBar.this,View.GONE);
                if (tvTips != null)
                    tvTips.setText(R.string.adventure_may_not_be_next_to_the_phone);
            }
        };
    }

    private void calculateProgress(long millisUntilFinished) {
        // Elapsed share in percent, measured against ProgressBar's default max of 100. The product
        // is long because millisUntilFinished is, so it does not overflow int. Example: 5000 ms
        // total with 3000 left gives 2000*100/5000 = 40.
        int progress = (int)((mMilliseconds - millisUntilFinished)*100 / mMilliseconds);
        setProgress(progress);
    }

    public void startCountDown() {
        if (mCountDownTimer != null)
            mCountDownTimer.start();
    }

    public void stopCountDown() {
        if (mCountDownTimer != null)
            mCountDownTimer.cancel();
    }

    public void bind(TextView tv, int milliseconds) {
        tvTips = tv;
        setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(CountDownProgressBar.this,View.VISIBLE);
        setTime(milliseconds);
    }
}
