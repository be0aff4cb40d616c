/*
 * A text view that can paint a small badge drawable over its own text. showCircle loads or clears
 * the drawable, records the visible flag and invalidates. onDraw then asks getDrawableRect for a
 * square whose side is circleWidth and paints the badge after the normal text. hideCircleForWhile
 * clears only the drawable and keeps the recorded flag.
 */
package qsbk.app.common.input.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import qsbk.app.R;

/**
 * Description：带有小圆点的TextView
 */
public class CircleTextView extends TextView {

    private Drawable drawable = null;
    /**
     * Side length in pixels of the square badge, read from a dimension resource when the instance
     * is built.
     */
    private int circleWidth = getResources().getDimensionPixelOffset(R.dimen.qb_px_6);
    public boolean isAudioAlreadRecord = false;

    public CircleTextView(Context context) {
        super(context);
    }

    public CircleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleTextView(Context context, AttributeSet attrs, int defStyle) {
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
        int l = getMeasuredWidth() - circleWidth;
        int t = 0;
        // With a left compound drawable, the badge sits at 80% of that icon's width and at its
        // top: a 40px icon with top 0 gives left 32. Otherwise it goes in the top-right corner:
        // width 200 with circleWidth 6 gives (194,0,200,6).
        if (getCompoundDrawables().length > 0 && getCompoundDrawables()[0] != null) {
            Drawable d = getCompoundDrawables()[0];
            Rect rect = d.getBounds();
            int dW = Math.abs(rect.right - rect.left);
            l = (int)(dW * 0.80);
            t = rect.top;
        }
        return new Rect(l, t, l + circleWidth, t + circleWidth);
    }

    public boolean isAudioAlreadRecord() {
        return isAudioAlreadRecord;
    }

    public void setAudioAlreadRecord(boolean isAudioAlreadRecord) {
        this.isAudioAlreadRecord = isAudioAlreadRecord;
    }

    /**
     * 显示红色小圆点
     * 
     * @param visible
     *            显示或消失
     */
    public void showCircle(boolean visible) {
        // Clearing first means showCircle(false) leaves no badge to draw.
        drawable = null;
        setAudioAlreadRecord(visible);
        if (visible)
            drawable = getResources().getDrawable(R.drawable.bg_red_circle_shape);
        invalidate();
    }

    /**
     * The flag keeps its value, so showCircle(isAudioAlreadRecord()) can bring the badge back
     * later.
     */
    public void hideCircleForWhile() {
        drawable = null;
        invalidate();
    }
}
