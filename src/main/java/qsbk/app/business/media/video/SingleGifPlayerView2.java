/*
 * A player view for silent looping clips that routes touches to an optional GestureDetector and
 * reports itself to FingerPanGroup as a view that never scales. Each constructor registers the
 * view as its own touch listener. onInterceptTouchEvent lets the detector decide whether to take
 * events from children, and onTouch records the pointer count that getTouchCount reports. Sound is
 * disabled in init, and setPlayer mutes the player unless sound has been enabled.
 */
package qsbk.app.business.media.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import qsbk.app.business.media.common.QBBasePlayer;
import qsbk.app.common.widget.FingerPanGroup;

public class SingleGifPlayerView2 extends QBPlayerView implements View.OnTouchListener, FingerPanGroup.IFingerView {


    public SingleGifPlayerView2(Context context) {
        super(context);
        setOnTouchListener(this);
    }

    public SingleGifPlayerView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnTouchListener(this);
    }

    public SingleGifPlayerView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnTouchListener(this);
    }

    public void setGestureDetector(GestureDetector gestureDetector) {
        this.gestureDetector = gestureDetector;
    }

    @Override
    protected void init(AttributeSet attrs, int defStyleAttr) {
        super.init(attrs, defStyleAttr);
        // Sound starts disabled; setPlayer reads mIsSoundsEnable when it mutes a new player.
        setSoundsEnable(false);
    }

    protected GestureDetector gestureDetector;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // With a detector set, its result decides whether child events are intercepted; otherwise
        // the default QBPlayerView behaviour applies.
        if (gestureDetector != null) {
            return gestureDetector.onTouchEvent(event);
        } else {
            return super.onInterceptTouchEvent(event);
        }
    }

    private int touchCount = 0;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(event);
        }
        touchCount = event.getPointerCount();
        // Returning true consumes every touch, so the rest of each gesture keeps arriving here.
        return true;
    }

    /**
     * FingerPanGroup gets fixed answers: the view never reports scaling, and its extra condition
     * always holds.
     */
    @Override
    public boolean isScale() {
        return false;
    }

    @Override
    public boolean otherCondition() {
        return true;
    }

    @Override
    public int getViewHeight() {
        return getHeight();
    }

    @Override
    public int getTouchCount() {
        return touchCount;
    }

    @Override
    public void setPlayer(QBBasePlayer qbPlayer) {
        if (qbPlayer != null) {
            // The mute state is set before super.setPlayer runs.
            qbPlayer.mute(!mIsSoundsEnable);
        }
        super.setPlayer(qbPlayer);
    }
}
