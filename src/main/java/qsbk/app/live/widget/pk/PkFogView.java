/*
 * Draws a fog texture scrolling sideways inside a rounded strip, and re-invalidates itself every
 * mSpeed milliseconds while isStarted is true. onVisibilityChanged starts and stops this loop, and
 * setSpeed changes the step taken per frame. releaseResource stops the loop and frees the bitmap,
 * after which onDraw returns early.
 */
package qsbk.app.live.widget.pk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import qsbk.app.core.utils.WindowUtils;
import qsbk.app.core.utils.blur.ImageUtils;
import qsbk.app.live.R;

public class PkFogView extends View {

    private Bitmap mBitmap;
    private Path mPath;
    private float mOffset;
    /**
     * Used as the frame interval in milliseconds for postInvalidateDelayed and in the step
     * calculation.
     */
    private int mSpeed = 25;
    /**
     * Pixels advanced per frame. With the default 40dp per second and a 25ms frame, each frame
     * moves dp2Px(40)*25/1000, which is one dp in pixels.
     */
    private float mEveryStepMoved;

    private Rect clipBounds = new Rect();
    private boolean isStarted;

    public PkFogView(Context context) {
        this(context, null);
    }

    public PkFogView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mEveryStepMoved = WindowUtils.dp2Px(40) * mSpeed / 1000f;
        // The strip spans the screen width minus 8dp and is 16dp tall, with 8dp corner radii, and
        // the bitmap is decoded at that size.
        int width = WindowUtils.getScreenWidth() - WindowUtils.dp2Px(8);
        int height = WindowUtils.dp2Px(16);
        RectF rectF = new RectF(0, 0, width, height);
        mPath = new Path();
        mPath.addRoundRect(rectF, WindowUtils.dp2Px(8), WindowUtils.dp2Px(8), Path.Direction.CW);

        mBitmap = ImageUtils.decodeRequestSizeBitmap(getResources(), R.drawable.live_pk_fog, width, height);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (canvas == null || mBitmap == null || mBitmap.isRecycled()) {
            return;
        }

        if (!isStarted) return;

        canvas.getClipBounds(clipBounds);
        canvas.clipPath(mPath);

        // Wraps the offset into the range from zero up to the bitmap width, so it never grows
        // without bound.
        while (mOffset >= mBitmap.getWidth()) {
            mOffset -= mBitmap.getWidth();
        }

        // Drawing starts one tile to the left so the gap opened by the offset is filled, then
        // tiles rightward until the clip width is covered.
        float off = mOffset - mBitmap.getWidth();
        while (off < clipBounds.width()) {
            canvas.drawBitmap(mBitmap, off, 0, null);
            off += mBitmap.getWidth();
        }

        if (isStarted) {
            mOffset += mEveryStepMoved;
            postInvalidateDelayed(mSpeed);
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == View.VISIBLE) {
            if (!isStarted) {
                isStarted = true;
                // Guarded by isStarted, so repeated visibility events do not queue extra frame
                // loops.
                postInvalidateDelayed(mSpeed);
            }
        } else {
            if (isStarted) {
                isStarted = false;
                invalidate();
            }
        }
    }

    public void releaseResource() {
        isStarted = false;

        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }
    }

    /**
     * set fog's speed, in dp per second.
     *
     * @param speed dp per second
     */
    public void setSpeed(int speed) {
        // Converts dp per second to pixels per frame using the frame interval; for example, 80
        // gives dp2Px(80)*25/1000.
        mEveryStepMoved = WindowUtils.dp2Px(speed) * mSpeed / 1000f;
        if (isStarted) {
            invalidate();
        }
    }
}
