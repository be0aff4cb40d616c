/*
 * An image view that paints an optional badge drawable in its top-right corner after the image.
 * showCircle sets or clears the drawable and invalidates, and onDraw draws it inside the square
 * from getDrawableRect.
 */
package qsbk.app.common.input.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import qsbk.app.R;

/**
 * Description：带有小圆点的ImageView
 */
public class RedCircleImageView extends ImageView {

    private Drawable drawable = null;
    private int circleWidth = getResources().getDimensionPixelOffset(R.dimen.qb_px_6);

    public RedCircleImageView(Context context) {
        super(context);
    }

    public RedCircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RedCircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (drawable != null) {
            Rect rect = getDrawableRect();
            drawable.setBounds(rect.left, rect.top, rect.right, rect.bottom);
            drawable.draw(canvas);
        }
    }

    // 得到右侧圆点的位置
    protected Rect getDrawableRect() {
        getMeasuredHeight();
        // Right-aligns the badge with the measured width: a 48px-wide view with circleWidth 6
        // gives the rect (42,0,48,6) at the top edge.
        int l = getMeasuredWidth() - circleWidth;
        int t = 0;
        return new Rect(l, t, l + circleWidth, t + circleWidth);
    }

    /**
     * 显示红色小圆点
     * 
     * @param visible
     *            显示或消失
     */
    public void showCircle(boolean visible) {
        // Clearing first means showCircle(false) leaves onDraw with nothing to paint.
        drawable = null;
        if (visible)
            drawable = getResources().getDrawable(R.drawable.bg_red_circle_shape);
        invalidate();
    }
}
