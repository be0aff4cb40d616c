/*
 * Renders a string as one inline block that replaces a span's characters inside a TextView's text,
 * laid out once at construction with a StaticLayout so wide that lines break only at explicit
 * newlines. getSize reports the last line's width and height to the host line, and draw positions
 * the whole layout so its bottom sits on the host line's bottom, letting earlier lines extend
 * upward.
 */
package qsbk.app.common.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.style.ReplacementSpan;
import android.widget.TextView;

public class TextBlockSpan extends ReplacementSpan {

    /**
     * Built once per span; every later size and draw call reads this layout.
     */
    private StaticLayout layout;

    /**
     * Shares the TextView's own paint, so the block takes its current size and color.
     */
    public TextBlockSpan(String text, TextView textView) {
        this.layout = new StaticLayout(
                text,
                textView.getPaint(),
                1048576,
                Layout.Alignment.ALIGN_NORMAL,
                1.0f,
                0.0f,
                false
        );
    }

    public TextBlockSpan(String text, TextView textView, int color) {
        // Copies the TextView's paint before changing the color, so the TextView's own paint keeps
        // its color.
        TextPaint textPaint = new TextPaint();
        textPaint.set(textView.getPaint());
        textPaint.setColor(color);
        this.layout = new StaticLayout(
                text,
                textPaint,
                1048576,
                Layout.Alignment.ALIGN_NORMAL,
                1.0f,
                0.0f,
                false
        );
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        if (fm != null) {
            // The last line's height comes from the gap between its top offset and the bottom
            // offset (index lineCount); descent and bottom are zeroed.
            fm.ascent = -layout.getLineTop(layout.getLineCount() - 1) + layout.getLineTop(layout.getLineCount());
            fm.descent = 0;

            fm.top = fm.ascent;
            fm.bottom = 0;
        }
        // Only the last line's right edge sets the span width.
        return Math.round(layout.getLineRight(layout.getLineCount() - 1));
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        canvas.save();
        // Shifting up by the full layout height aligns the layout's bottom with the host line's
        // bottom.
        canvas.translate(x, bottom - layout.getHeight());
        layout.draw(canvas);
        canvas.restore();
    }

}
