/*
 * A view that takes its width from the parent but always measures zero height and draws nothing.
 * This makes it an invisible placeholder with no height.
 */
package qsbk.app.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

public class EmptyView extends View {
    public EmptyView(Context context) {
        super(context);
    }

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmptyView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An EXACTLY spec of 0 forces the height to zero whatever the layout params ask for.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onDraw(Canvas canvas) {
    }
}
