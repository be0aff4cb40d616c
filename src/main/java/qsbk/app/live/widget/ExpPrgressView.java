/*
 * Draws a pill-shaped bar in three layers: a rounded track across the full view, then the
 * secondary progress, then the primary progress on top. Each setter stores its value and calls
 * invalidate so onDraw repaints. Both progress values are divided by mMax, so mMax is kept at 1 or
 * more.
 */
package qsbk.app.live.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Rounded experience bar: the progress, and a lighter secondary progress for the exp a pending
 * action would add.
 */
public class ExpPrgressView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private int mMax = 100;
    private int mProgress;
    private int mSecondaryProgress;

    public ExpPrgressView(Context context) {
        this(context, null);
    }

    public ExpPrgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExpPrgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setMax(int max) {
        // Clamping to 1 keeps the division in drawBar away from zero; setMax(0) and setMax(-5)
        // both store 1.
        mMax = Math.max(1, max);
        invalidate();
    }

    public void setProgress(int progress) {
        mProgress = progress;
        invalidate();
    }

    public void setSecondaryProgress(int secondaryProgress) {
        mSecondaryProgress = secondaryProgress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth();
        float height = getHeight();
        float radius = height / 2f;
        mRect.set(0, 0, width, height);
        mPaint.setColor(0x33FFFFFF);
        canvas.drawRoundRect(mRect, radius, radius, mPaint);
        // The secondary bar is drawn before the primary one, so the primary bar covers it and only
        // the part past the progress shows.
        drawBar(canvas, mSecondaryProgress, 0x80FFC83D, width, height, radius);
        drawBar(canvas, mProgress, 0xFFFFC83D, width, height, radius);
    }

    private void drawBar(Canvas canvas, int progress, int color, float width, float height, float radius) {
        // Zero or negative progress draws nothing, not even a zero-width shape.
        if (progress <= 0) {
            return;
        }
        // Width is the progress share of mMax, capped at 1 so it never spills past the view. For
        // example, progress 30 with max 120 on a 400 px view gives a 100 px bar.
        mRect.set(0, 0, width * Math.min(1f, progress / (float) mMax), height);
        mPaint.setColor(color);
        canvas.drawRoundRect(mRect, radius, radius, mPaint);
    }
}
