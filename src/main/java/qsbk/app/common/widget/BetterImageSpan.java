/*
 * Draws a drawable in place of a run of text. getSize reserves the drawable's width plus a margin
 * on both sides, and stretches the line's font metrics so a taller image fits. draw translates the
 * canvas to the chosen vertical position before painting.
 */
package qsbk.app.common.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ReplacementSpan;

/**
 * An image in text, aligned to the text's bottom, baseline or center, with a margin on each side.
 */
public class BetterImageSpan extends ReplacementSpan {

    public static final int ALIGN_BOTTOM = 0;
    public static final int ALIGN_BASELINE = 1;
    public static final int ALIGN_CENTER = 2;

    private final Drawable mDrawable;
    private final int mAlignment;
    private final int mMargin;

    public BetterImageSpan(Drawable drawable, int alignment, int margin) {
        mDrawable = drawable;
        mAlignment = alignment;
        mMargin = margin;
        // With empty bounds the drawable would take no width and draw nothing, so it gets its
        // intrinsic size.
        if (drawable.getBounds().isEmpty()) {
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Rect bounds = mDrawable.getBounds();
        if (fm != null) {
            Paint.FontMetricsInt textFm = paint.getFontMetricsInt();
            int textHeight = textFm.descent - textFm.ascent;
            // Height beyond the text is split between ascent and descent, with any odd pixel going
            // below. For example, an image of 40 over text of 30 gives extra 10, split 5 up and 5
            // down.
            int extra = Math.max(0, bounds.height() - textHeight);
            fm.ascent = textFm.ascent - extra / 2;
            fm.descent = textFm.descent + (extra - extra / 2);
            fm.top = fm.ascent;
            fm.bottom = fm.descent;
        }
        return bounds.width() + mMargin * 2;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Rect bounds = mDrawable.getBounds();
        float transY;
        switch (mAlignment) {
            case ALIGN_BASELINE:
                // Puts the image bottom on the baseline. ALIGN_BOTTOM and any unknown value use
                // the line bottom instead.
                transY = y - bounds.height();
                break;
            case ALIGN_CENTER:
                Paint.FontMetricsInt fm = paint.getFontMetricsInt();
                // The text's vertical middle is y plus the mean of the negative ascent and the
                // descent; the image is then centered on it.
                transY = y + (fm.descent + fm.ascent) / 2f - bounds.height() / 2f;
                break;
            default:
                transY = bottom - bounds.height();
                break;
        }
        canvas.save();
        canvas.translate(x + mMargin, transY);
        mDrawable.draw(canvas);
        canvas.restore();
    }
}
