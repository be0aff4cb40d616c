/*
 * Draws a rounded shadow under each visible child, then draws the children on top. The paint's own
 * color is fully transparent and it carries a shadow layer, so drawRoundRect paints only the
 * shadow. The software layer is needed because, on older Android versions, hardware drawing
 * ignores shadow layers on shapes.
 */
package qsbk.app.core.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import qsbk.app.core.utils.WindowUtils;

/**
 * A frame that draws a soft shadow around its children.
 */
public class ShadowContainer extends FrameLayout {
    private final Paint mShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private final float mShadowRadius;
    private final float mCornerRadius;

    public ShadowContainer(Context context) {
        this(context, null);
    }

    public ShadowContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        mShadowRadius = WindowUtils.dp2Px(4);
        mCornerRadius = WindowUtils.dp2Px(22);
        mShadowPaint.setColor(0x00000000);
        setShadowColor(0x33000000);
    }

    public void setShadowColor(int color) {
        // The shadow is shifted down by half its radius, so with a 4 dp radius it falls 2 dp below
        // the child; the view is then redrawn with the new color.
        mShadowPaint.setShadowLayer(mShadowRadius, 0, mShadowRadius / 2, color);
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != VISIBLE) {
                continue;
            }
            // Child bounds are in this container's coordinates, so each shadow follows its child's
            // position, including padding and margins.
            mRect.set(child.getLeft(), child.getTop(), child.getRight(), child.getBottom());
            canvas.drawRoundRect(mRect, mCornerRadius, mCornerRadius, mShadowPaint);
        }
        // Children are drawn after the shadows, so they cover the shadow's inner part.
        super.dispatchDraw(canvas);
    }
}
