/*
 * Draws Fresco's image-loading progress as a ring in the middle of the drawable: a full ring in
 * the background color, then an arc in the progress color. The arc's sweep follows the drawable
 * level, from 0 to 10000.
 */
package qsbk.app.common.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.facebook.drawee.drawable.ProgressBarDrawable;

/**
 * fresco自带的shape的ProgressbarDrawable
 */
public class CircleProgressBarDrawable extends ProgressBarDrawable {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mLevel = 0; // initial drawable level is 0
    private int maxLevel = 10000;


    @Override
    protected boolean onLevelChange(int level) {
        mLevel = level;
        invalidateSelf();
        return true;
    }

    @Override
    public void draw(Canvas canvas) {
        if (getHideWhenZero() && mLevel == 0) {
            // do not draw anything
            return;
        }

        // draw background progress
        drawBar(canvas, maxLevel, getBackgroundColor());
        // draw progress
        drawBar(canvas, mLevel, getColor());
    }

    private void drawBar(Canvas canvas, int level, int color) {
        Rect bounds = getBounds();
        // Covers the middle fifth of each side, taken as fractions of bounds.right and
        // bounds.bottom.
        final RectF arcRect = new RectF(
                (float) (bounds.right * 0.40), (float) (bounds.bottom * 0.40),
                (float) (bounds.right * 0.60), (float) (bounds.bottom * 0.60));
        mPaint.setColor(color);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(6.0f);
        // Level 0 draws no arc, so zero progress still shows the background ring unless
        // hide-when-zero is on.
        if (level == 0) {
            return;
        }
        // Integer math multiplies before dividing; e.g. level 2500 gives 90 degrees.
        canvas.drawArc(arcRect, 0.0f, 360 * level / maxLevel, false, mPaint);
    }
}
