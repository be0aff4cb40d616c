/*
 * A press-and-hold progress bar. ACTION_DOWN starts increaseRunnable, which adds 1 every 10 ms up
 * to the max, and ACTION_UP or ACTION_CANCEL starts decreaseRunnable, which subtracts 1 every 16
 * ms down to 0. With a max of 100, filling takes about 1 s and draining about 1.6 s. While the bar
 * is touched, each setProgress reports to the listener, and a false answer stops the fill and
 * sends this view a synthetic cancel.
 */
package qsbk.app.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ProgressBar;

public class TouchResponseProgressBar extends ProgressBar {
    public TouchResponseProgressBar(Context context) {
        super(context);
    }

    public TouchResponseProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchResponseProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);

        // A copy of each event is kept and the previous copy recycled, so a cancel can later be
        // built from the latest pointer state.
        MotionEvent previousEvent = mLastEvent;
        mLastEvent = MotionEvent.obtain(event);
        if (previousEvent != null) {
            previousEvent.recycle();
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                isIntouch = true;
                post(increaseRunnable);
                removeCallbacks(decreaseRunnable);
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(increaseRunnable);
                post(decreaseRunnable);
                isIntouch = false;
                break;
        }

        // Returning true for every event keeps the later move and up events coming to this view.
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        reset();
        super.onDetachedFromWindow();
    }

    public void reset() {
        setProgress(0);
        removeCallbacks(decreaseRunnable);
        removeCallbacks(increaseRunnable);
    }

    Runnable increaseRunnable = new Runnable() {
        @Override
        public void run() {
            int progress = getProgress() + 1;
            if (progress >= getMax()) {
                progress = getMax();
            } else {
                postDelayed(this, 10);
            }

            setProgress(progress);
        }
    };

    Runnable decreaseRunnable = new Runnable() {
        @Override
        public void run() {
            int progress = getProgress() - 1;
            if (progress <= 0) {
                progress = 0;
            } else {
                postDelayed(this, 16);
            }
            setProgress(progress);
        }
    };

    private boolean isIntouch;

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        if (isIntouch && mProgressListener != null) {
            if (!mProgressListener.onProgress(getProgress())) {
                // isIntouch is cleared first so that reset's setProgress(0) and the re-entrant
                // cancel do not call the listener again.
                isIntouch = false;
                reset();
                MotionEvent cancelEvent = MotionEvent.obtain(mLastEvent);
                cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
                dispatchTouchEvent(cancelEvent);
                cancelEvent.recycle();
            }
        }

    }

    public void setOnProgressListener(OnProgressListener progressListener) {
        mProgressListener = progressListener;
    }

    OnProgressListener mProgressListener;
    private MotionEvent mLastEvent;

    public static interface OnProgressListener {
        public boolean onProgress(int progress);
    }
}
