/*
 * Draws an ImageView clipped to a circle or to a rounded rectangle around the drawable's displayed
 * area. Shape settings come from the circle and radius XML attributes or from the setters; onDraw
 * builds the clip path from the drawable's intrinsic size mapped through the image matrix, clips
 * the canvas, then lets ImageView draw.
 */
package com.netease.cg.center.sdk.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.netease.cloudgame.center.R;

public class RoundImageView extends ImageView {
    /**
     * Circle wins over mRadius: when true, the radius value is not used when the path is built.
     */
    private boolean mCircle = false;
    private int mRadius = 0;
    private Path mClipPath = null;
    
    public RoundImageView(Context context) {
        super(context);
    }
    
    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(attrs);
    }
    
    public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttrs(attrs);
    }
    
    private void initAttrs(AttributeSet attrs) {
        if (attrs == null) {
            return;
        }
        final TypedArray finalAttributes = getContext().obtainStyledAttributes(
                attrs, R.styleable.RoundImageView, 0, 0);
        mCircle = finalAttributes.getBoolean(R.styleable.RoundImageView_circle, false);
        // Read as whole pixels from a dimension, and 0 when the attribute is absent.
        mRadius = finalAttributes.getDimensionPixelSize(R.styleable.RoundImageView_radius, 0);
        finalAttributes.recycle();
    }
    
    private void initClipPath() {
        if (getDrawable() == null) {
            mClipPath = null;
            return;
        }
        final int w = getDrawable().getIntrinsicWidth();
        final int h = getDrawable().getIntrinsicHeight();
        mClipPath = new Path();
        if (mCircle) {
            // 圆形
            float[] src = new float[] { w / 2, h / 2 };
            getImageMatrix().mapPoints(src);
            // The radius is passed through the matrix too, so it follows the image scale.
            float r = getImageMatrix().mapRadius(Math.min(w, h) / 2);
            mClipPath.addCircle(src[0], src[1], r, Path.Direction.CCW);
        } else if (mRadius > 0) {
            RectF rectF = new RectF(0, 0, w, h);
            getImageMatrix().mapRect(rectF);
            // The corner radius is used as given in view pixels; only the rectangle is scaled by
            // the matrix.
            mClipPath.addRoundRect(rectF, mRadius, mRadius, Path.Direction.CCW);
        }
    }
    
    public void setCircle(boolean circle) {
        mCircle = circle;
        // Dropping the path and invalidating forces a redraw with the new shape.
        mClipPath = null;
        invalidate();
    }
    
    public void setRaius(int radius) {
        mRadius = radius;
        mClipPath = null;
        invalidate();
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
    
        // The path is rebuilt on every draw, so it follows the current drawable and image matrix.
        initClipPath();
        if (mClipPath != null) {
            canvas.clipPath(mClipPath);
        }
        super.onDraw(canvas);
    }
    
}
