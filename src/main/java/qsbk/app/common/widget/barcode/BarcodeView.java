/*
 * Watches a ZoomState as an Observer and redraws on each notification. setZoomState moves the
 * subscription from the old state to the new one, so only one state drives the view. onDraw works
 * out the bitmap's rectangle from the view width, the zoom and the pan, stores it in mInnerRect
 * and draws the bitmap into it.
 */
package qsbk.app.common.widget.barcode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import java.util.Observable;
import java.util.Observer;

/**
 * Draws a bitmap (a code or a logo) moved and scaled by a ZoomState; getInnerRect is where it is
 * drawn.
 */
public class BarcodeView extends View implements Observer {

    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Rect mInnerRect = new Rect();
    private Bitmap mBitmap;
    private ZoomState mState;

    public BarcodeView(Context context) {
        super(context);
    }

    public BarcodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImage(Bitmap bitmap) {
        mBitmap = bitmap;
        invalidate();
    }

    public void setZoomState(ZoomState state) {
        if (mState != null) {
            mState.deleteObserver(this);
        }
        mState = state;
        if (mState != null) {
            mState.addObserver(this);
        }
        invalidate();
    }

    public Rect getInnerRect() {
        // Returns the live rectangle, not a copy. It holds the last onDraw's result and is empty
        // when no bitmap was set.
        return mInnerRect;
    }

    @Override
    public void update(Observable observable, Object data) {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBitmap == null) {
            mInnerRect.setEmpty();
            return;
        }
        // With no state, or a zoom of 0, the bitmap is drawn at zoom 1.
        float zoom = mState == null || mState.getZoom() == 0 ? 1 : mState.getZoom();
        int width = (int) (getWidth() * zoom);
        int height = mBitmap.getWidth() == 0 ? 0 : width * mBitmap.getHeight() / mBitmap.getWidth();
        // Pan is a fraction of the drawn size. A 400-wide view, a 200x100 bitmap and zoom 2 give
        // an 800x400 rectangle, and panX 0.25 moves its center from 200 to 0.
        float centerX = getWidth() / 2f - (mState == null ? 0 : mState.getPanX() * width);
        float centerY = getHeight() / 2f - (mState == null ? 0 : mState.getPanY() * height);
        mInnerRect.set((int) (centerX - width / 2f), (int) (centerY - height / 2f),
                (int) (centerX + width / 2f), (int) (centerY + height / 2f));
        canvas.drawBitmap(mBitmap, null, mInnerRect, mPaint);
    }
}
