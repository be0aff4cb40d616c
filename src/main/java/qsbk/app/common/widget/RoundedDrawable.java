/*
 * Wraps a bitmap in a BitmapShader and paints an oval over the drawable's bounds, so the picture
 * is stretched to the bounds and clipped to the oval. fromDrawable turns any drawable into one: a
 * BitmapDrawable's own bitmap is reused, and anything else is first rendered into a new bitmap at
 * its intrinsic size. Alpha and color filter go to the one shared paint.
 */
package qsbk.app.common.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Draws a bitmap clipped to an oval (a circle for a square image), e.g. a round avatar.
 */
public class RoundedDrawable extends Drawable {

    private final Bitmap mBitmap;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();

    public RoundedDrawable(Bitmap bitmap) {
        mBitmap = bitmap;
        mPaint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
    }

    public static Drawable fromDrawable(Drawable drawable) {
        // Null and an already rounded drawable come back as they are, so calling this twice never
        // wraps twice.
        if (drawable == null || drawable instanceof RoundedDrawable) {
            return drawable;
        }
        Bitmap bitmap;
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            // Intrinsic sizes are -1 for drawables without one, such as a plain color; clamping to
            // 1 keeps createBitmap valid and yields a 1x1 bitmap. setBounds here changes the
            // bounds of the drawable passed in.
            int width = Math.max(1, drawable.getIntrinsicWidth());
            int height = Math.max(1, drawable.getIntrinsicHeight());
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, width, height);
            drawable.draw(canvas);
        }
        return new RoundedDrawable(bitmap);
    }

    @Override
    public void draw(Canvas canvas) {
        android.graphics.Rect bounds = getBounds();
        mRect.set(bounds);
        android.graphics.Matrix matrix = new android.graphics.Matrix();
        // Scales the bitmap to fill the bounds on each axis, e.g. a 100x100 bitmap in 50x80 bounds
        // gets 0.5 and 0.8, then moves it to the bounds' corner so the shader lines up with the
        // oval.
        matrix.setScale(mRect.width() / mBitmap.getWidth(), mRect.height() / mBitmap.getHeight());
        matrix.postTranslate(mRect.left, mRect.top);
        mPaint.getShader().setLocalMatrix(matrix);
        canvas.drawOval(mRect, mPaint);
    }

    @Override
    public int getIntrinsicWidth() {
        return mBitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return mBitmap.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Translucent because the pixels outside the oval stay transparent.
        return PixelFormat.TRANSLUCENT;
    }
}
