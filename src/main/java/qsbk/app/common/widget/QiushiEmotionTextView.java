/*
 * Intercepts every setText call. Text with no '[' passes through unchanged. Any other text is
 * copied into a SpannableStringBuilder, handed to QiushiEmotionHandler.addEmotions with the view's
 * text size, and set as spannable.
 */
package qsbk.app.common.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.SpannableStringBuilder;
import android.text.style.DynamicDrawableSpan;
import android.util.AttributeSet;

/**
 * A TextView that shows "[name]" emotions as pictures the size of its text.
 */
public class QiushiEmotionTextView extends AppCompatTextView {

    public QiushiEmotionTextView(Context context) {
        super(context);
    }

    public QiushiEmotionTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QiushiEmotionTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // The '[' check skips the copy and the handler for plain text; null and empty text also go
        // straight to the superclass.
        if (text == null || text.length() == 0 || text.toString().indexOf('[') < 0) {
            super.setText(text, type);
            return;
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        QiushiEmotionHandler.addEmotions(getContext(), builder, (int) getTextSize(), DynamicDrawableSpan.ALIGN_BOTTOM, (int) getTextSize());
        // Forces BufferType.SPANNABLE whatever type was passed in, so the spans on the builder are
        // kept.
        super.setText(builder, BufferType.SPANNABLE);
    }
}
