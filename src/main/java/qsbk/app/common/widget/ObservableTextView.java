/*
 * Adds two optional hooks to a text view: after each layout a posted check compares the laid-out
 * line count with the max lines and reports overflow or an ellipsis, and a GestureDetector turns
 * touches into single and double tap calls.
 */
package qsbk.app.common.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.Layout;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * A TextView that tells when its text does not fit its max lines (more lines, or an ellipsis),
 * and reports single and double taps.
 */
public class ObservableTextView extends AppCompatTextView {

    public interface OnTextMoreListener {
        /** The text has more lines than the view shows. */
        void onTextMore();

        /** The shown text was ellipsized. */
        void onHasEllipsize();
    }

    public interface OnClickEvent {
        void onClick();

        void onDoubleClick();
    }

    private OnTextMoreListener mOnTextMoreListener;
    private OnClickEvent mOnClickEvent;
    private GestureDetector mGestureDetector;

    /**
     * One shared Runnable, so removeCallbacks can drop a pending check before posting a new one.
     */
    private final Runnable mCheckTextMore = new Runnable() {
        @Override
        public void run() {
            checkTextMore();
        }
    };

    public ObservableTextView(Context context) {
        super(context);
    }

    public ObservableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnTextMoreListener(OnTextMoreListener listener) {
        mOnTextMoreListener = listener;
        if (listener != null) {
            // Checking after a post lets the current layout finish, since getLayout can still be
            // null before that; removing first keeps at most one check queued.
            removeCallbacks(mCheckTextMore);
            post(mCheckTextMore);
        }
    }

    public void setOnDoubleClick(OnClickEvent onClickEvent) {
        mOnClickEvent = onClickEvent;
        // The detector is made once; later calls only swap the listener, and passing null makes
        // onTouchEvent skip the detector.
        if (onClickEvent != null && mGestureDetector == null) {
            mGestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    return true;
                }

                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    if (mOnClickEvent != null) {
                        mOnClickEvent.onClick();
                    }
                    return true;
                }

                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    if (mOnClickEvent != null) {
                        mOnClickEvent.onDoubleClick();
                    }
                    return true;
                }
            });
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector runs before super so it sees every event; the view reports handled if
        // either of them consumed the event.
        boolean handled = mGestureDetector != null && mOnClickEvent != null && mGestureDetector.onTouchEvent(event);
        return super.onTouchEvent(event) || handled;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mOnTextMoreListener != null) {
            // Every layout pass queues a check, so the listener can be called more than once for
            // the same text.
            removeCallbacks(mCheckTextMore);
            post(mCheckTextMore);
        }
    }

    private void checkTextMore() {
        OnTextMoreListener listener = mOnTextMoreListener;
        Layout layout = getLayout();
        if (listener == null || layout == null) {
            return;
        }
        int lineCount = layout.getLineCount();
        // More lines than the maximum is reported as onTextMore and takes precedence; otherwise an
        // ellipsis on the last laid-out line is reported.
        if (lineCount > getMaxLines()) {
            listener.onTextMore();
        } else if (lineCount > 0 && layout.getEllipsisCount(lineCount - 1) > 0) {
            listener.onHasEllipsize();
        }
    }
}
