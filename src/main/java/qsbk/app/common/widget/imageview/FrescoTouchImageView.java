/*
 * Pinch zoom scales the view itself through setScaleX/Y, clamped between 1x and MAX_SCALE. A
 * one-finger drag moves the view by translation while it is zoomed in. Every touch goes first to
 * the ScaleGestureDetector, whose callback updates mScale. onTouchEvent then pans using the raw
 * screen coordinates it stored on the previous event. mScale is shared by both paths, and isScaled
 * decides whether the parent may take over the gesture. Returning to 1x also clears the
 * translation, so the image sits back in place.
 */
package qsbk.app.common.widget.imageview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * A drawee that can be pinched to zoom (1x to 3x) and dragged while zoomed.
 */
public class FrescoTouchImageView extends SimpleDraweeView {

    private static final float MAX_SCALE = 3f;

    private ScaleGestureDetector mScaleDetector;
    private float mScale = 1f;
    private float mLastX;
    private float mLastY;

    public FrescoTouchImageView(Context context) {
        super(context);
        init(context);
    }

    public FrescoTouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The accumulated scale is clamped after each step. For example, mScale 2.5 with a
                // factor of 1.4 gives 3.5, which is held at 3; 1.0 with a factor of 0.8 stays at
                // 1.
                mScale = Math.max(1f, Math.min(MAX_SCALE, mScale * detector.getScaleFactor()));
                setScaleX(mScale);
                setScaleY(mScale);
                // The exact float comparison works because Math.max returns exactly 1f whenever
                // the lower clamp applies.
                if (mScale == 1f) {
                    setTranslationX(0);
                    setTranslationY(0);
                }
                return true;
            }
        });
    }

    public boolean isScaled() {
        return mScale > 1f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates are used because getX/getY are in view-local space, which
                // shifts as this view is translated and scaled.
                mLastX = event.getRawX();
                mLastY = event.getRawY();
                // This is decided once per gesture, at the down event. When zoomed, the parent is
                // kept from intercepting so the drag pans the image; at 1x the parent may claim
                // the gesture.
                getParent().requestDisallowInterceptTouchEvent(isScaled());
                break;
            case MotionEvent.ACTION_MOVE:
                // With two fingers down, the gesture is a pinch, so no panning happens.
                if (isScaled() && event.getPointerCount() == 1) {
                    setTranslationX(getTranslationX() + event.getRawX() - mLastX);
                    setTranslationY(getTranslationY() + event.getRawY() - mLastY);
                }
                // The last position updates on every move, even when not panning, so a pan that
                // begins later does not jump.
                mLastX = event.getRawX();
                mLastY = event.getRawY();
                break;
            default:
                break;
        }
        return true;
    }
}
