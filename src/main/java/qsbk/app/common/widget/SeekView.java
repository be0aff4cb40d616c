/*
 * Keeps a progress value between 0 and mMax and draws it as a track, a filled part and a round
 * thumb. Touch events and both setProgress methods feed updateProgress, which clamps the value,
 * redraws and notifies each listener only when the value really changes. A drag runs from
 * ACTION_DOWN, which raises mSeeking and calls onStartTrackingTouch, to ACTION_UP or
 * ACTION_CANCEL, which clears it and calls onStopTrackingTouch. The setProgress overload with a
 * seeking flag lets an outside gesture set mSeeking instead.
 */
package qsbk.app.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The video player's thin seek bar: a track, the played part and a thumb, dragged by touch.
 */
public class SeekView extends View {

    public interface OnSeekViewChangeListener {
        void onProgressChanged(SeekView seekView, int progress, boolean fromUser);

        void onStartTrackingTouch(SeekView seekView);

        void onStopTrackingTouch(SeekView seekView);
    }

    private final List<OnSeekViewChangeListener> mListeners = new ArrayList<>();
    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mMax = 100;
    private int mProgress;
    private boolean mSeeking;

    public SeekView(Context context) {
        this(context, null);
    }

    public SeekView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SeekView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTrackPaint.setColor(0x66FFFFFF);
        mProgressPaint.setColor(0xFFFFBB00);
    }

    public void addOnSeekViewChangeListener(OnSeekViewChangeListener listener) {
        // Null and repeated listeners are ignored, so each registered listener is called once per
        // event.
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public int getMax() {
        return mMax;
    }

    public int getProgress() {
        return mProgress;
    }

    public float getProgressPercent() {
        // Guards against division by zero; 30 of 100 gives 0.3.
        return mMax == 0 ? 0 : mProgress * 1.0f / mMax;
    }

    public boolean isSeeking() {
        return mSeeking;
    }

    public void setProgress(int progress) {
        // Programmatic changes report fromUser as false and leave mSeeking as it is.
        updateProgress(progress, false);
    }

    /** Moves the bar for a drag made elsewhere (a gesture over the video); seeking marks it as under way. */
    public void setProgress(int progress, boolean seeking) {
        mSeeking = seeking;
        updateProgress(progress, true);
    }

    private void updateProgress(int progress, boolean fromUser) {
        // Clamps first, so a touch past either end pins progress at 0 or mMax. An unchanged value
        // returns before redrawing or notifying.
        progress = Math.max(0, Math.min(mMax, progress));
        if (progress == mProgress) {
            return;
        }
        mProgress = progress;
        invalidate();
        for (OnSeekViewChangeListener l : mListeners) {
            l.onProgressChanged(this, progress, fromUser);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mSeeking = true;
                // Stops the parent, such as a scrolling list, from taking over the gesture while
                // the thumb is dragged; this is released again on up or cancel.
                getParent().requestDisallowInterceptTouchEvent(true);
                for (OnSeekViewChangeListener l : mListeners) {
                    l.onStartTrackingTouch(this);
                }
                trackTouch(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                trackTouch(event);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The last position is applied before mSeeking is cleared, so listeners of that
                // final change still see a seek under way.
                trackTouch(event);
                mSeeking = false;
                getParent().requestDisallowInterceptTouchEvent(false);
                for (OnSeekViewChangeListener l : mListeners) {
                    l.onStopTrackingTouch(this);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void trackTouch(MotionEvent event) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        if (width <= 0) {
            return;
        }
        float x = event.getX() - getPaddingLeft();
        // Maps the touch across the padded width. For example, with padding 10 and width 200, a
        // touch at x 110 gives 100 * 100 / 200 = 50.
        updateProgress(Math.round(x * mMax / width), true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int left = getPaddingLeft();
        int right = getWidth() - getPaddingRight();
        float centerY = getHeight() / 2f;
        // The thumb radius is half the height, at most 6 dp, and the bar extends a third of that
        // above and below the center, at least 1 px. At density 2 and height 40 the radius is 12
        // and the bar 8 px tall.
        float radius = Math.min(getHeight() / 2f, 6 * getResources().getDisplayMetrics().density);
        float half = Math.max(1, radius / 3);
        canvas.drawRect(left, centerY - half, right, centerY + half, mTrackPaint);
        float progressX = left + (right - left) * getProgressPercent();
        canvas.drawRect(left, centerY - half, progressX, centerY + half, mProgressPaint);
        canvas.drawCircle(progressX, centerY, radius, mProgressPaint);
    }
}
