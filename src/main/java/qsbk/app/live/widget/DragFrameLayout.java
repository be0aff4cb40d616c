/*
 * A FrameLayout that follows the finger by changing its own translation, kept between 0 and a
 * per-axis limit. While dragging is enabled it consumes every touch event and reports the start
 * and end of each gesture to an optional DragListener. It moves on each ACTION_MOVE. When dragging
 * is disabled it falls back to normal FrameLayout touch handling.
 */
package qsbk.app.live.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * 可拖动的 FrameLayout
 */
public class DragFrameLayout extends FrameLayout {
    private float moveX;
    private float moveY;
    /**
     * Upper translation bounds; MAX_VALUE means no upper bound until setLimit is called.
     */
    private float mLimitX = Float.MAX_VALUE;
    private float mLimitY = Float.MAX_VALUE;
    private boolean mDraggable = true;
    private DragListener mListener;

    public DragFrameLayout(Context context) {
        this(context, null);
    }

    public DragFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Views that are not draggable skip the drag listener entirely.
        if (!mDraggable)
            return super.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Recorded once per gesture. getX is relative to the view, which moves with the
                // finger, so this point stays a valid reference on each move.
                moveX = event.getX();
                moveY = event.getY();
                if (mListener != null) {
                    mListener.onDragBegin();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float remainX = event.getX() - moveX;
                float remainY = event.getY() - moveY;
                // Adding the finger's movement to the current translation gives the new
                // translation.
                float transX = getTranslationX() + remainX;
                float transY = getTranslationY() + remainY;
                // Translation is clamped to 0 through the limit on each axis; by default only the
                // lower bound applies.
                if (transX < 0) {
                    transX = 0;
                } else if (transX > mLimitX) {
                    transX = mLimitX;
                }

                if (transY < 0) {
                    transY = 0;
                } else if (transY > mLimitY) {
                    transY = mLimitY;
                }

                setTranslationX(transX);
                setTranslationY(transY);
                break;
            case MotionEvent.ACTION_UP:
            // Cancel is handled like a release, so a cancelled gesture also ends the drag.
            case MotionEvent.ACTION_CANCEL:
                if (mListener != null) {
                    mListener.onDragEnd();
                }
                break;
        }
        // Returning true claims the gesture so that later MOVE and UP events arrive here.
        return true;
    }

    public void setLimit(float x, float y) {
        mLimitX = x;
        mLimitY = y;
    }

    public void setDraggable(boolean draggable) {
        mDraggable = draggable;
    }

    public void setDragListener(DragListener listener) {
        mListener = listener;
    }

    public interface DragListener {
        void onDragBegin();
        void onDragEnd();
    }
}
