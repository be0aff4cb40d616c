/*
 * Reserves a fixed-width blank gap in spanned text: getSize always reports width, and draw paints
 * nothing. When built with a Paint, getSize also fills in the line's font metrics from that paint,
 * padded by magicNum pixels, so the line holding the gap gets extra vertical room.
 */
package qsbk.app.common.widget.qiushitopic;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;

public class PlaceHolderSpan extends ReplacementSpan {

    int width;
    Paint paint;
    int SPACE_EXTRA = 6;
    /**
     * Default padding when no multiplier is given. The five-argument constructor recomputes it;
     * for example, multiplier 1.5 gives round(6 × 1.5) = 9, and 1.2 gives round(7.2) = 7.
     */
    int magicNum = Math.round(SPACE_EXTRA * 1.f);
    boolean isFirstLine;
    float lineSpacingMultiplier = 1.f;

    int start;
    int end;
    int extraHeight;

    public PlaceHolderSpan(int width) {
        this.width = width;
    }

    public PlaceHolderSpan(int start, int end, int width) {
        this.start = start;
        this.end = end;
        this.width = width;
        this.extraHeight = 0;
    }

    public PlaceHolderSpan(int start, int end, int width, Paint paint, float lineSpacingMultiplier) {
        this.start = start;
        this.end = end;
        this.width = width;
        this.paint = paint;
        // Only this constructor sets isFirstLine, so only spans built with a Paint raise fm.top as
        // well as ascent.
        this.isFirstLine = true;
        this.lineSpacingMultiplier = lineSpacingMultiplier;
        this.magicNum = Math.round(SPACE_EXTRA * lineSpacingMultiplier);
    }

    public PlaceHolderSpan(int start, int end, int width, Paint paint) {
        this(start, end, width, paint, 1.f);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        if (fm != null) {
            // 只在 top 或 bottom 为空时填充
            if (fm.top == 0 || (fm.bottom) == 0) {
                if (this.paint != null) {
                    Paint.FontMetricsInt metricsInt = this.paint.getFontMetricsInt();
                    // Top and ascent move up by magicNum and bottom moves down by magicNum, while
                    // descent and leading are copied unchanged; with magicNum 6 and a paint top of
                    // -40, top becomes -46.
                    fm.top = isFirstLine ? metricsInt.top - magicNum : metricsInt.top;
                    fm.ascent = metricsInt.ascent - magicNum;
                    fm.bottom = metricsInt.bottom + magicNum;
                    fm.descent = metricsInt.descent;
                    fm.leading = metricsInt.leading;
                }
            }
        }
        return width;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end,
                     float x, int top, int y, int bottom, Paint paint) {
    }
}
