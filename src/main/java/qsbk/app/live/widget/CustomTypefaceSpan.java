/*
 * A text span that applies a given Typeface for both drawing and measuring, so measured widths
 * match the drawn text. Styles that the paint's previous typeface had but the new one lacks are
 * simulated: bold with fake bold text, italic with a -0.25 skew.
 */
package qsbk.app.live.widget;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * 自定义字体
 */
public class CustomTypefaceSpan extends MetricAffectingSpan {
    private final Typeface newType;

    public CustomTypefaceSpan(Typeface type) {
        newType = type;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        applyCustomTypeFace(ds, newType);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        applyCustomTypeFace(paint, newType);
    }

    private static void applyCustomTypeFace(Paint paint, Typeface tf) {
        int oldStyle;
        Typeface old = paint.getTypeface();
        if (old == null) {
            oldStyle = 0;
        } else {
            oldStyle = old.getStyle();
        }

        if (tf != null) {
            // Example: old BOLD_ITALIC and new BOLD give fake ITALIC, so only the skew is applied.
            int fake = oldStyle & ~tf.getStyle();
            if ((fake & Typeface.BOLD) != 0) {
                paint.setFakeBoldText(true);
            }

            if ((fake & Typeface.ITALIC) != 0) {
                paint.setTextSkewX(-0.25f);
            }
        }
        paint.setTypeface(tf);
    }
}
