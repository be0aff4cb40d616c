/*
 * TextView that uses the bold-italic font from FontUtils and adds 4dp of width when its width is
 * measured under an at-most limit.
 */
package qsbk.app.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import qsbk.app.core.utils.FontUtils;
import qsbk.app.core.utils.WindowUtils;

public class BloggerSansBoldItalicTextView extends TextView {
    public BloggerSansBoldItalicTextView(Context context) {
        this(context, null);
    }

    public BloggerSansBoldItalicTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The two shorter constructors chain into this one, so the typeface is applied however the
     * view is created.
     */
    public BloggerSansBoldItalicTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setTypeface(FontUtils.getBloggerSansFontBoldItalic());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = getMeasuredWidth();
        int mode = MeasureSpec.getMode(widthMeasureSpec);
        // Only AT_MOST specs get the extra 4dp, and it is not clamped to the spec size; EXACTLY
        // and UNSPECIFIED widths are left as measured.
        if (mode == MeasureSpec.AT_MOST) {
            width += WindowUtils.dp2Px(4);
        }
        setMeasuredDimension(width, getMeasuredHeight());
    }
}
