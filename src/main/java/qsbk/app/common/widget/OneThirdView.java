/*
 * Measures as a normal View, then cuts the measured height to one third while keeping the width.
 */
package qsbk.app.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class OneThirdView extends View {
    public OneThirdView(Context context) {
        super(context);
    }

    public OneThirdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OneThirdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int height = getMeasuredHeight();
        // Integer division rounds down: a 100px height becomes 33px.
        setMeasuredDimension(getMeasuredWidth(), height / 3);
    }

}
