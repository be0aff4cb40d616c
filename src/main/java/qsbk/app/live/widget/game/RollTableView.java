/*
 * Draws a wheel of 18 alternately coloured wedges turned by mRotation, with a seconds countdown in
 * the centre. startRoll animates mRotation and redraws on each update. doCountDown posts
 * mCountDownTick every second to decrement mCountDown until it reaches 0. release stops both the
 * pending tick and the spin.
 */
package qsbk.app.live.widget.game;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

/**
 * The roll table wheel: 18 slots around a circle; startRoll spins it to stop on a slot, and the
 * centre shows the countdown seconds.
 */
public class RollTableView extends View {
    private static final int SLOTS = 18;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private float mRotation;
    private long mCountDown;
    private ValueAnimator mRollAnimator;
    /**
     * The tick re-posts itself only while mCountDown is positive, so the chain ends on its own
     * once the display reaches 0.
     */
    private final Runnable mCountDownTick = new Runnable() {
        @Override
        public void run() {
            if (mCountDown > 0) {
                mCountDown--;
                invalidate();
                postDelayed(this, 1000);
            }
        }
    };

    public RollTableView(Context context) {
        this(context, null);
    }

    public RollTableView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RollTableView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void doCountDown(long seconds) {
        // Removing any pending tick first stops repeated calls from running two chains that would
        // count twice as fast. Negative input is clamped to 0, which draws no digits.
        removeCallbacks(mCountDownTick);
        mCountDown = Math.max(0, seconds);
        invalidate();
        postDelayed(mCountDownTick, 1000);
    }

    /**
     * Spins at least three turns and stops with the given slot at the top.
     */
    public void startRoll(int slot, long duration) {
        if (mRollAnimator != null) {
            mRollAnimator.cancel();
        }
        // Slot i is drawn centred at mRotation + i * 20 - 90 degrees, and -90 is the top, so the
        // wheel must end at -slot * 20 modulo 360. For slot 5 the target is 1080 - 100 = 980, and
        // 980 + 100 - 90 = 990, which is 270 modulo 360, the top. Slots above 17 wrap.
        float target = 360f * 3 - (slot % SLOTS) * (360f / SLOTS);
        // The start angle is reduced below 360, so the turn covered lies between about one and
        // three turns instead of growing with each roll: 740 - 359 = 381 degrees at least, 1080 at
        // most.
        mRollAnimator = ValueAnimator.ofFloat(mRotation % 360, target);
        mRollAnimator.setDuration(duration);
        mRollAnimator.setInterpolator(new DecelerateInterpolator());
        mRollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mRotation = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mRollAnimator.start();
    }

    public void release() {
        removeCallbacks(mCountDownTick);
        if (mRollAnimator != null) {
            mRollAnimator.cancel();
            mRollAnimator = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        mRect.set(cx - size / 2, cy - size / 2, cx + size / 2, cy + size / 2);
        float sweep = 360f / SLOTS;
        for (int i = 0; i < SLOTS; i++) {
            mPaint.setColor(i % 2 == 0 ? 0xFFFF8A3D : 0xFFFFC83D);
            // Each wedge is shifted back by half its sweep so that its centre, not its edge, sits
            // at the slot's angle.
            canvas.drawArc(mRect, mRotation + i * sweep - 90 - sweep / 2, sweep, true, mPaint);
        }
        mPaint.setColor(Color.WHITE);
        mPaint.setTextSize(size / 6);
        // The baseline sits size/18 below the centre, a third of the text size of size/6, to
        // roughly centre the digits vertically.
        canvas.drawText(mCountDown > 0 ? String.valueOf(mCountDown) : "", cx, cy + size / 18, mPaint);
    }
}
