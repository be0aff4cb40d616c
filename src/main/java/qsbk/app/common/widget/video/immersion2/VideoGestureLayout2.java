/*
 * Handles every touch on the video in onTouchEvent. Each event goes first to the optional
 * GestureDetector, and then a small state machine records the down point and decides whether a
 * horizontal drag has begun. Once it has, the parent is told not to intercept, and the listener
 * gets the start x and incremental moves, ending with one call flagged end.
 */
package qsbk.app.common.widget.video.immersion2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * The touch layer over a video: taps go to the given GestureDetector, and a horizontal drag is
 * reported (for seeking) as it moves and once when it ends.
 */
public class VideoGestureLayout2 extends FrameLayout {

    public interface VideoGuestureListener {
        /** deltaX: the move since the last report; end: the finger was lifted. */
        void onHorizantalScroll(int startX, int deltaX, boolean end);
    }

    private GestureDetector mGestureDetector;
    private VideoGuestureListener mListener;
    /**
     * The pixel distance a finger must move before a drag counts, taken from the platform's scaled
     * touch slop.
     */
    private final int mTouchSlop;
    private float mStartX;
    private float mStartY;
    private float mLastX;
    private boolean mScrolling;

    public VideoGestureLayout2(Context context) {
        this(context, null);
    }

    public VideoGestureLayout2(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setGestureDetector(GestureDetector gestureDetector) {
        mGestureDetector = gestureDetector;
    }

    public void setOnGestureListener(VideoGuestureListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mGestureDetector != null) {
            mGestureDetector.onTouchEvent(event);
        }
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mStartX = x;
                mStartY = event.getY();
                mLastX = x;
                mScrolling = false;
                // Returning true for the down event claims the gesture, so the later move and up
                // events arrive here.
                return true;
            case MotionEvent.ACTION_MOVE:
                // A drag starts only once the x distance passes the slop and also exceeds the y
                // distance. For example, with a down at (100,50) and a slop of 8, a move to
                // (105,52) does nothing. A move to (120,55) starts the drag, resets mLastX to 120
                // and reports a delta of 0, so the slop distance never counts. A later move to 130
                // reports 10.
                if (!mScrolling && Math.abs(x - mStartX) > mTouchSlop && Math.abs(x - mStartX) > Math.abs(event.getY() - mStartY)) {
                    mScrolling = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                    mLastX = x;
                }
                if (mScrolling && mListener != null) {
                    mListener.onHorizantalScroll((int) mStartX, (int) (x - mLastX), false);
                    mLastX = x;
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mScrolling && mListener != null) {
                    // The last delta, taken from the up or cancel event's x, is sent with end set
                    // to true; a tap with no drag sends nothing.
                    mListener.onHorizantalScroll((int) mStartX, (int) (x - mLastX), true);
                }
                mScrolling = false;
                return true;
            default:
                return true;
        }
    }
}
