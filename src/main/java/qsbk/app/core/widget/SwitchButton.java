/*
 * Draws a pill-shaped on/off switch: a rounded track filled with mCurrentColor and a white
 * circular thumb whose centre x is mCurrentDist. onSizeChanged derives the track corner, thumb
 * radius and resting position from the view height and isOn. Touch handling either drags the
 * thumb, blending the track colour between the off and on colours, or treats the gesture as a tap.
 * Both paths end in switchAnimate, which slides the thumb over 200 ms and, only for touch-started
 * changes flagged by isInnerTrigger, sets isOn and calls the listener. Programmatic init and
 * trigger change state without notifying the listener.
 */
package qsbk.app.core.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.Button;

import qsbk.app.core.R;
import qsbk.app.core.utils.WindowUtils;

public class SwitchButton extends Button {
    private int mOnColor;
    private int mOffColor;
    private int mWidth;
    private int mHeight;
    private int mCorner;
    /**
     * Gap between the thumb and the track edge; the thumb centre stays within mDist + mBtnRadius
     * to mWidth - mDist - mBtnRadius.
     */
    private int mDist = WindowUtils.dp2Px(2);
    private int mBtnRadius;
    private int mBtnColor = Color.WHITE;
    private int mCurrentDist;
    private int mCurrentColor;
    private boolean mDownFlag = false;
    private boolean mMoveFlag = false;
    private boolean isOn = true;
    private int mTouchX;
    private int mTouchY;
    private Paint paint = new Paint();
    private RectF mRectF = new RectF();
    private OnTriggerListener mOnTriggerListener;
    private int mTouchSlop;

    public interface OnTriggerListener {
        void on();

        void off();
    }

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitchButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.SwitchButton, defStyleAttr, 0);
        mOnColor = a.getColor(R.styleable.SwitchButton_OnColor, Color.parseColor("#FFFDDB2E"));
        mOffColor = a.getColor(R.styleable.SwitchButton_bgOffColor, Color.GRAY);
        a.recycle();
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // mBtnRadius is still 0 here, so this only puts the thumb at mDist until onSizeChanged
        // recomputes it from the measured size.
        mCurrentDist = mDist + mBtnRadius;
        // Being clickable lets Button's onTouchEvent consume ACTION_DOWN when touch() returns
        // false, so the later MOVE and UP events still reach this view.
        this.setClickable(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        mWidth = w;
        mHeight = h;
        mCorner = mHeight / 2;
        // Example: a height of 40 and an mDist of 2 give mCorner 20 and mBtnRadius 18, so at width
        // 100 the thumb centre runs from 20 (off) to 80 (on).
        mBtnRadius = mCorner - mDist;
        if (isOn) {
            mCurrentDist = mWidth - mDist - mBtnRadius;
            mCurrentColor = mOnColor;
        } else {
            mCurrentDist = mDist + mBtnRadius;
            mCurrentColor = mOffColor;
        }
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(mCurrentColor);
        mRectF.set(0, 0, mWidth, mHeight);
        canvas.drawRoundRect(mRectF, mCorner, mCorner, paint);
        paint.setColor(mBtnColor);
        canvas.drawCircle(mCurrentDist, mDist + mBtnRadius, mBtnRadius, paint);
    }

    /**
     * Sets the state and resting position without animation, listener call or invalidate. Before
     * layout the width is 0, but onSizeChanged later repositions the thumb from isOn.
     */
    public void init(boolean isOn) {
        this.isOn = isOn;
        if (isOn) {
            mCurrentDist = mWidth - mDist - mBtnRadius;
            mCurrentColor = mOnColor;
        } else {
            mCurrentDist = mDist + mBtnRadius;
            mCurrentColor = mOffColor;
        }
    }

    /**
     * Animates from the current thumb position even though mCurrentDist is then jumped to the end,
     * because the animator already captured the start value and its updates overwrite it. Before
     * layout (width 0) it only records isOn. The listener fires only if touch handling set
     * isInnerTrigger.
     */
    public void trigger(boolean isOn) {
        this.isOn = isOn;
        if (mWidth > 0) {
            if (isOn) {
                switchAnimate(mWidth - mDist - mBtnRadius);
                mCurrentDist = mWidth - mDist - mBtnRadius;
            } else {
                switchAnimate(mDist + mBtnRadius);
                mCurrentDist = mDist + mBtnRadius;
            }
        }
        invalidate();
    }

    public boolean isOn() {
        return isOn;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (touch(event)) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    private boolean touch(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        // Every event first clamps the thumb to the finger's x, so a drag follows the finger
        // between the track ends.
        mCurrentDist = x;
        if (mCurrentDist > mWidth - mDist - mBtnRadius) {
            mCurrentDist = mWidth - mDist - mBtnRadius;
        } else if (mCurrentDist < mDist + mBtnRadius) {
            mCurrentDist = mDist + mBtnRadius;
        }
        switch (MotionEventCompat.getActionMasked(event)) {
            case MotionEvent.ACTION_DOWN:
                Rect thumbRect = new Rect(0, 0, getWidth(), getHeight());
                if (thumbRect.contains(x, y)) {
                    mDownFlag = true;
                    // Keeps a scrolling parent from intercepting the gesture once it starts on the
                    // switch.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    mTouchX = x;
                    mTouchY = y;
                }
                break;
            case MotionEvent.ACTION_MOVE: {
                // Fraction of travel: with the 20 to 80 example, x = 50 gives f = 0.5, halfway
                // between the off and on colours.
                float f = (float) (mCurrentDist - mDist - mBtnRadius) / (mWidth - 2 * mDist - 2 * mBtnRadius);
                if (mDownFlag) {
                    if (Math.abs(x - mTouchX) > mTouchSlop || Math.abs(y - mTouchY) > mTouchSlop) {
                        mMoveFlag = true;
                        mDownFlag = false;
                        getParent().requestDisallowInterceptTouchEvent(true);
                        return true;
                    } else {
                        // Still within the touch slop, so the event is left to Button's own
                        // handling.
                        return false;
                    }
                } else if (mMoveFlag) {
                    int cR = (int) (Color.red(mOffColor) + (Color.red(mOnColor) - Color.red(mOffColor)) * f);
                    int cG = (int) (Color.green(mOffColor) + (Color.green(mOnColor) - Color.green(mOffColor)) * f);
                    int cB = (int) (Color.blue(mOffColor) + (Color.blue(mOnColor) - Color.blue(mOffColor)) * f);
                    mCurrentColor = Color.argb(255, cR, cG, cB);
                    invalidate();
                    return true;
                } else {
                    return false;
                }
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (mMoveFlag) {
                    int centerX = mWidth / 2;
                    int endX;
                    // Snaps to whichever end is nearer; a thumb exactly at the centre goes off.
                    if (mCurrentDist <= centerX) {
                        endX = mDist + mBtnRadius;
                        mCurrentColor = mOffColor;
                    } else {
                        endX = mWidth - mDist - mBtnRadius;
                        mCurrentColor = mOnColor;
                    }
                    isInnerTrigger = true;
                    switchAnimate(endX);
                    mMoveFlag = false;
                } else {
                    // A tap with no drag flips the state and animates through trigger, with
                    // isInnerTrigger set so the listener is told.
                    isOn = !isOn;
                    isInnerTrigger = true;
                    trigger(isOn);
                }
                mDownFlag = false;
                break;
        }
        return false;
    }

    private boolean isInnerTrigger;

    private ValueAnimator mAnimator;

    private void switchAnimate(final int endX) {
        // Listeners are removed before cancel because cancel ends the old animation, which would
        // otherwise run its end callback and notify for a stale target.
        if (mAnimator != null) {
            mAnimator.removeAllListeners();
            mAnimator.cancel();
        }
        ValueAnimator animator = ValueAnimator.ofInt(mCurrentDist, endX);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mCurrentDist = (Integer) animation.getAnimatedValue();
                float f = (float) (mCurrentDist - mDist - mBtnRadius) / (mWidth - 2 * mDist - 2 * mBtnRadius);
                int cR = (int) (Color.red(mOffColor) + (Color.red(mOnColor) - Color.red(mOffColor)) * f);
                int cG = (int) (Color.green(mOffColor) + (Color.green(mOnColor) - Color.green(mOffColor)) * f);
                int cB = (int) (Color.blue(mOffColor) + (Color.blue(mOnColor) - Color.blue(mOffColor)) * f);
                mCurrentColor = Color.argb(255, cR, cG, cB);
                invalidate();
            }
        });
        animator.setDuration(200);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (mOnTriggerListener != null) {
                    if (isInnerTrigger) {
                        // The final state comes from which end the thumb reached, so isOn matches
                        // the drag result even when it differs from the value set earlier.
                        if (endX == mDist + mBtnRadius) {
                            isOn = false;
                            mOnTriggerListener.off();
                        } else if (endX == mWidth - mDist - mBtnRadius) {
                            isOn = true;
                            mOnTriggerListener.on();
                        }
                    }
                }
                // Cleared after every animation, so a later programmatic trigger does not notify.
                isInnerTrigger = false;
            }
        });
        mAnimator = animator;
        animator.start();
    }

    public void setTriggerListener(OnTriggerListener onTriggerListener) {
        this.mOnTriggerListener = onTriggerListener;
    }
}
