package qsbk.app.common.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;
import android.widget.TextView;

/**
 * Draws its text range on a rounded background, e.g. a topic tag in front of a post.
 */
public class RadiusBackgroundSpan extends ReplacementSpan {

    private final int mColor;
    private final int mRadius;
    private final float mSizeRatio;
    private final TextView mTextView;

    /**
     * start/end: the range the span covers; sizeRatio: the text size against the view's, as set by
     * a RelativeSizeSpan on the same range.
     */
    public RadiusBackgroundSpan(int color, int radius, int start, int end, float sizeRatio, TextView textView) {
        mColor = color;
        mRadius = radius;
        mSizeRatio = sizeRatio;
        mTextView = textView;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        return (int) (paint.measureText(text, start, end) + mRadius * 2);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        int oldColor = paint.getColor();
        float width = paint.measureText(text, start, end) + mRadius * 2;
        float textHeight = mTextView != null ? mTextView.getTextSize() * mSizeRatio : paint.getTextSize();
        float center = y + (paint.descent() + paint.ascent()) / 2;
        RectF rect = new RectF(x, center - textHeight * 0.65f, x + width, center + textHeight * 0.65f);
        paint.setColor(mColor);
        canvas.drawRoundRect(rect, mRadius, mRadius, paint);
        paint.setColor(oldColor);
        canvas.drawText(text, start, end, x + mRadius, y, paint);
    }
}
