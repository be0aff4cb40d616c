/*
 * Counts a TextView's text from one decimal number to another over mDuration milliseconds, with
 * mPrefix and mPostfix around each frame's value. Both ends are parsed as BigDecimal, so the
 * precision and scale come from the strings. A string that fails to parse is shown as it is, with
 * no animation. Starting a new count cancels the running one, and detaching from the window also
 * cancels it.
 */
package qsbk.app.live.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import java.math.BigDecimal;

/**
 * Shows a number counting up from one value to another, between an optional prefix and postfix.
 */
public class NumberAnimTextView extends AppCompatTextView {
    private long mDuration = 1000;
    private String mPrefix = "";
    private String mPostfix = "";
    private ValueAnimator mAnimator;

    public NumberAnimTextView(Context context) {
        this(context, null);
    }

    public NumberAnimTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NumberAnimTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Only counts started after this call use the new duration; a running animator keeps the one
     * it started with.
     */
    public void setDuration(int duration) {
        mDuration = duration;
    }

    public void setPrefixString(String prefix) {
        mPrefix = prefix != null ? prefix : "";
    }

    public void setPostfixString(String postfix) {
        mPostfix = postfix != null ? postfix : "";
    }

    public void setNumberString(String number) {
        setNumberString("0", number);
    }

    public void setNumberString(String from, final String to) {
        // Cancelled first so two animators never write to the text at the same time.
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        final BigDecimal start;
        final BigDecimal end;
        try {
            start = new BigDecimal(from);
            end = new BigDecimal(to);
        } catch (NumberFormatException | NullPointerException e) {
            setText(mPrefix + to + mPostfix);
            return;
        }
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.setDuration(mDuration);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = animation.getAnimatedFraction();
                // Linear interpolation: start + (end − start) × fraction. Counting from 0 to
                // 12.50, a fraction of 0.5 gives 6.2500.
                BigDecimal value = start.add(end.subtract(start).multiply(new BigDecimal(fraction)));
                // Frames in between are truncated to the target's scale, so 6.2500 shows as 6.25.
                // The last frame prints the target string itself, so the text ends exactly as
                // given.
                setText(mPrefix + (fraction >= 1f ? to : value.setScale(end.scale(), BigDecimal.ROUND_DOWN).toPlainString()) + mPostfix);
            }
        });
        mAnimator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        super.onDetachedFromWindow();
    }
}
