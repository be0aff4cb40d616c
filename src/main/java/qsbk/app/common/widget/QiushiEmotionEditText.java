/*
 * An EditText that turns emotion codes into image spans on every text change by passing its
 * Editable to QiushiEmotionHandler with a span size, alignment and text size. Size and alignment
 * come from the QiushiEmotion styleable attributes when given, and the size otherwise defaults to
 * the text size.
 */
package qsbk.app.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.style.DynamicDrawableSpan;
import android.util.AttributeSet;
import android.widget.EditText;

import qsbk.app.R;

public class QiushiEmotionEditText extends EditText{
    private int mEmojiconSize;
    private int mEmojiconAlignment;
    private int mEmojiconTextSize;
    public QiushiEmotionEditText(Context context) {
        super(context);
        // Without attributes, alignment keeps its field default of 0 rather than the baseline
        // fallback that init uses.
        mEmojiconSize = (int) getTextSize();
        mEmojiconTextSize = (int) getTextSize();
    }

    public QiushiEmotionEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public QiushiEmotionEditText(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.QiushiEmotion);
        // styleable 索引：1 为表情大小，0 为对齐方式
        mEmojiconSize = (int) a.getDimension(1, getTextSize());
        mEmojiconAlignment = a.getInt(0, DynamicDrawableSpan.ALIGN_BASELINE);
        a.recycle();
        // Captured once here, so later text size changes do not update it.
        mEmojiconTextSize = (int) getTextSize();
        // Re-setting the current text fires onTextChanged, rebuilding spans with the sizes just
        // read.
        setText(getText());
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        updateText();
    }

    private void updateText() {
        QiushiEmotionHandler.getInstance();
        QiushiEmotionHandler.addEmotions(getContext(), getText(), mEmojiconSize, mEmojiconAlignment, mEmojiconTextSize);
    }

    public int getEmojiconSize() {
        return mEmojiconSize;
    }

    public void setEmojiconSize(int pixels) {
        // Spans are rebuilt right away so the new pixel size applies to existing text.
        mEmojiconSize = pixels;
        updateText();
    }

    public int getEmojiconAlignment() {
        return mEmojiconAlignment;
    }

    public int getEmojiconTextSize() {
        return mEmojiconTextSize;
    }
}
