/*
 * Draws a drop shadow behind its children by painting a rounded rectangle with a shadow layer into
 * an ALPHA_8 bitmap the size of the view and setting that bitmap as the background. initView reads
 * the corner radius, shadow radius, offsets and color from XML attributes. It then pads the view
 * by radius plus offset so children stay inside the shadowed area. The bitmap is rebuilt in
 * onSizeChanged and, after invalidateShadow sets the force flag, in onLayout.
 */
package qsbk.app.live.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import qsbk.app.live.R;

/**
 * css 模拟的阴影效果
 * css: box-shadow: 0 2px 2px 2px rgba(0, 0, 0, 0.05);
 */
public class ShadowLayout extends FrameLayout {
    /**
     * When true (the default), every non-zero size change rebuilds the bitmap; when false, a
     * rebuild happens only if there is no background yet or a rebuild was forced.
     */
    private boolean mInvalidateShadowOnSizeChanged = true;
    /**
     * Set by invalidateShadow and cleared by whichever of onSizeChanged or onLayout rebuilds
     * first, so one request causes a single rebuild.
     */
    private boolean mForceInvalidateShadow = false;
    private float mShadowRadius;
    private float mCornerRadius;
    private float mDx;//阴影X偏移的值
    private float mDy;//阴影Y偏移的值
    private int mShadowColor;//阴影颜色

    public ShadowLayout(Context context) {
        super(context);
        initView(context, null);
    }

    public ShadowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public ShadowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs);
    }

    /**
     * Returning zero stops the background bitmap's size from acting as a minimum, which would
     * otherwise keep the view from shrinking below its last shadow bitmap.
     */
    @Override
    protected int getSuggestedMinimumHeight() {
        return 0;
    }

    @Override
    protected int getSuggestedMinimumWidth() {
        return 0;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Zero sizes are skipped because Bitmap.createBitmap rejects a zero width or height.
        if (w > 0 && h > 0) {
            if (getBackground() == null || mInvalidateShadowOnSizeChanged || mForceInvalidateShadow) {
                mForceInvalidateShadow = false;
                setBackgroundCompat(w, h);
            }
        }
    }

    /**
     * 强制刷新时重新创建阴影背景图片
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mForceInvalidateShadow) {
            mForceInvalidateShadow = false;
            setBackgroundCompat(right - left, bottom - top);
        }
    }

    public void setInvalidateShadowOnSizeChanged(boolean invalidateShadowOnSizeChanged) {
        mInvalidateShadowOnSizeChanged = invalidateShadowOnSizeChanged;
    }

    public void invalidateShadow() {
        mForceInvalidateShadow = true;
        // requestLayout makes onLayout run and see the flag; invalidate redraws with the new
        // background.
        requestLayout();
        invalidate();
    }

    private void initView(Context context, AttributeSet attrs) {
        initAttributes(context, attrs);
        // The cast truncates, e.g. shadow radius 4.5 and dx -2 give a horizontal padding of 6.
        int xPadding = (int) (mShadowRadius + Math.abs(mDx));
        int yPadding = (int) (mShadowRadius + Math.abs(mDy));
        setPadding(xPadding, yPadding, xPadding, yPadding);
    }

    private void setBackgroundCompat(int w, int h) {
        // The fill is transparent and ALPHA_8 stores only alpha, so the bitmap keeps just the
        // coverage of the blurred shadow around an empty centre.
        Bitmap bitmap = createShadowBitmap(w, h, mCornerRadius, mShadowRadius, mDx, mDy, mShadowColor, Color.TRANSPARENT);
        Drawable drawable = new BitmapDrawable(getResources(), bitmap);
        // setBackground exists only from API 16, so the older setter is used up to and including
        // API 16.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN)
            setBackgroundDrawable(drawable);
        else
            setBackground(drawable);
    }

    /**
     * 获取布局属性
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray attr = getTypedArray(context, attrs, R.styleable.ShadowLayout);
        // If no array is returned, all fields keep their zero defaults and the padding set by
        // initView is zero.
        if (attr == null) {
            return;
        }
        try {
            mCornerRadius = attr.getDimension(R.styleable.ShadowLayout_sl_cornerRadius
                    , getResources().getDimension(R.dimen.default_corner_radius));
            mShadowRadius = attr.getDimension(R.styleable.ShadowLayout_sl_shadowRadius
                    , getResources().getDimension(R.dimen.default_shadow_radius));
            mDx = attr.getDimension(R.styleable.ShadowLayout_sl_dx, 0);
            mDy = attr.getDimension(R.styleable.ShadowLayout_sl_dy, 0);
            mShadowColor = attr.getColor(R.styleable.ShadowLayout_sl_shadowColor
                    , getResources().getColor(R.color.default_shadow_color));
        } finally {
            // Recycled in finally, so the array is returned even if a lookup throws.
            attr.recycle();
        }
    }

    private TypedArray getTypedArray(Context context, AttributeSet attributeSet, int[] attr) {
        // Zero for defStyleAttr and defStyleRes means no default style is applied; values come
        // from the XML set and the theme.
        return context.obtainStyledAttributes(attributeSet, attr, 0, 0);
    }

    /**
     * 创建阴影图
     *
     * @param width        阴影绘图尺寸宽度
     * @param height       阴影绘图尺寸高度
     * @param cornerRadius 圆角度数，如果是圆直接设置圆的半径
     * @param shadowRadius 阴影宽度
     * @param dx           阴影X的偏移量
     * @param dy           阴影Y的偏移量
     * @param shadowColor  阴影颜色
     * @param fillColor    阴影填充色，中间要镂空的颜色
     */
    private Bitmap createShadowBitmap(int width, int height, float cornerRadius, float shadowRadius, float dx, float dy, int shadowColor, int fillColor) {
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ALPHA_8);
        Canvas canvas = new Canvas(output);
        // The rectangle is inset by the shadow radius on every side and then by the absolute
        // offsets; both sign branches do the same, e.g. 100x60 with radius 4 and dy -2 gives top 6
        // and bottom 54, leaving room for blur plus offset in either direction.
        RectF rect = new RectF(shadowRadius, shadowRadius, width - shadowRadius, height - shadowRadius);
        if (dy > 0) {
            rect.top += dy;
            rect.bottom -= dy;
        } else if (dy < 0) {
            rect.top += Math.abs(dy);
            rect.bottom -= Math.abs(dy);
        }
        if (dx > 0) {
            rect.left += dx;
            rect.right -= dx;
        } else if (dx < 0) {
            rect.left += Math.abs(dx);
            rect.right -= Math.abs(dx);
        }
        Paint shadowPaint = new Paint();
        shadowPaint.setAntiAlias(true);
        shadowPaint.setColor(fillColor);
        shadowPaint.setStyle(Paint.Style.FILL);
        // In the layout editor preview no shadow layer is set, so the preview shows no shadow.
        if (!this.isInEditMode()) {
            shadowPaint.setShadowLayer(shadowRadius, dx, dy, shadowColor);
        }
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, shadowPaint);
        return output;
    }
}
