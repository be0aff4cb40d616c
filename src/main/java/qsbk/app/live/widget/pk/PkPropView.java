/*
 * Runs two countdowns, prop seconds and fog-disable seconds, from one 1 s tick posted on this
 * view. Each tick lowers both toward zero, redraws, and reposts while either is positive. update
 * shows the view only while a count is positive and dims it to half alpha when only disable time
 * remains. It also prefers the prop seconds for the label. Both setters restart the tick.
 */
package qsbk.app.live.widget.pk;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A PK prop (fog or blood bonus) with its seconds left; while the fog is disabled it is dimmed.
 */
public class PkPropView extends FrameLayout {
    private final TextView mCountDownView;
    private TextView mValueView;
    /**
     * Both counts are clamped at 0 on entry and only decrement while positive, so they never go
     * negative.
     */
    private int mSecondsLeft;
    private int mDisableSecondsLeft;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            // Both counts drop in the same tick, so they share one timer.
            if (mSecondsLeft > 0) {
                mSecondsLeft--;
            }
            if (mDisableSecondsLeft > 0) {
                mDisableSecondsLeft--;
            }
            update();
            if (mSecondsLeft > 0 || mDisableSecondsLeft > 0) {
                postDelayed(this, 1000);
            }
        }
    };

    public PkPropView(Context context) {
        this(context, null);
    }

    public PkPropView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PkPropView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mCountDownView = new TextView(context);
        mCountDownView.setTextColor(Color.WHITE);
        mCountDownView.setTextSize(10);
        addView(mCountDownView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        setVisibility(View.GONE);
    }

    public void setCountDown(int seconds) {
        setCountDown(seconds, null);
    }

    /**
     * @param valueView shows the seconds left as well, e.g. on the fog cover
     */
    public void setCountDown(int seconds, TextView valueView) {
        // Negative seconds become 0. Passing a null valueView, as the one-argument overload does,
        // detaches any earlier one.
        mSecondsLeft = Math.max(0, seconds);
        mValueView = valueView;
        restart();
    }

    public void setFogDisableTime(int seconds) {
        mDisableSecondsLeft = Math.max(0, seconds);
        restart();
    }

    private void restart() {
        // Any pending tick is removed before posting, so two setter calls in a row do not run two
        // ticks and count down twice per second.
        removeCallbacks(mTick);
        update();
        if (mSecondsLeft > 0 || mDisableSecondsLeft > 0) {
            postDelayed(mTick, 1000);
        }
    }

    private void update() {
        boolean active = mSecondsLeft > 0 || mDisableSecondsLeft > 0;
        setVisibility(active ? View.VISIBLE : View.GONE);
        // With prop seconds 0 and disable 4, alpha is 0.5 and the label reads 4s.
        setAlpha(mDisableSecondsLeft > 0 && mSecondsLeft == 0 ? 0.5f : 1f);
        // Prop seconds take precedence: with 10 and 4 the label reads 10s.
        int shown = mSecondsLeft > 0 ? mSecondsLeft : mDisableSecondsLeft;
        mCountDownView.setText(shown > 0 ? shown + "s" : "");
        if (mValueView != null) {
            // The extra view shows only the prop seconds, never the disable time.
            mValueView.setText(mSecondsLeft > 0 ? mSecondsLeft + "s" : "");
        }
    }

    /**
     * Zeroes both counts without calling update, so the text and visibility stay as they were.
     */
    public void releaseResource() {
        removeCallbacks(mTick);
        mSecondsLeft = 0;
        mDisableSecondsLeft = 0;
        mValueView = null;
    }
}
