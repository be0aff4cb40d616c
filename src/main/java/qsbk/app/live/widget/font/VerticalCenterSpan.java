/*
 * Draws a run of spanned text with its own size, color and optional fake bold, centered vertically
 * in the line box instead of sitting on the shared baseline. Both getSize and draw build their
 * paint through getCustomTextPaint, so the width reserved for the run matches what is drawn.
 */
package qsbk.app.live.widget.font;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.style.ReplacementSpan;

import qsbk.app.core.utils.WindowUtils;

public class VerticalCenterSpan extends ReplacementSpan {

    private int mFontSize;
    private int mColor;
    private boolean mBold = false;

    public VerticalCenterSpan(int fontSize, int color) {
        // The size is taken in dp and converted to pixels once, here.
        this.mFontSize = WindowUtils.dp2Px(fontSize);
        this.mColor = color;
    }

    public VerticalCenterSpan(int fontSize, int color, boolean isBold) {
        this(fontSize, color);
        this.mBold = isBold;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        CharSequence s = text.subSequence(start, end);
        TextPaint tp = getCustomTextPaint(paint);
        return (int) tp.measureText(s.toString());
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        CharSequence s = text.subSequence(start, end);
        Paint tp = getCustomTextPaint(paint);
        Paint.FontMetricsInt fm = tp.getFontMetricsInt();
        // Subtracts the line-box center from the glyph-box center. For example, y=40, ascent=-20,
        // descent=5 gives (65)/2=32, and top=0, bottom=50 gives 25, so the offset is 7 and the
        // baseline is drawn at 33.
        int offset = (y + fm.descent + y + fm.ascent) / 2 - (bottom + top) / 2;
        canvas.drawText(s.toString(), x, y - offset, tp);
    }

    private TextPaint getCustomTextPaint(Paint srcPaint) {
        // Works on a copy, so the caller's paint keeps its own size, color and bold settings.
        TextPaint tp = new TextPaint(srcPaint);
        tp.setTextSize(mFontSize);
        tp.setColor(mColor);
        tp.setFakeBoldText(mBold);
        return tp;
    }

}
