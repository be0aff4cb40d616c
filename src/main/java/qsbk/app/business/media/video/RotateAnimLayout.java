/*
 * Animates the rotation angle of a RotateLayout and reports progress to one optional listener.
 * rotateToAngle drives the "angle" property through an ObjectAnimator, so the parent must expose
 * getAngle and setAngle; reverse animates back to 0.
 */
package qsbk.app.business.media.video;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;

public class RotateAnimLayout extends RotateLayout {
    private ObjectAnimator mAnimate;
    SimpleListener defaultListener = new SimpleListener();
    private OnAnimateListener mListener;

    public RotateAnimLayout(Context context) {
        this(context, null);
    }

    public RotateAnimLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RotateAnimLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void rotateToAngle(int aimAngle) {
        // Already at the target, so no animation starts and no callbacks fire.
        if (getAngle() == aimAngle) return;
        if (mAnimate != null) {
            // Cancelling an ObjectAnimator also delivers onAnimationEnd, so the listener may see
            // an end for the interrupted rotation just before the new start.
            mAnimate.cancel();
            mAnimate = null;
        }
        mAnimate = ObjectAnimator.ofInt(this, "angle", getAngle(), aimAngle);
        mAnimate.addListener(defaultListener);
        mAnimate.setDuration(200);
        mAnimate.start();
    }

    public void reverse() {
        rotateToAngle(0);
    }

    class SimpleListener implements Animator.AnimatorListener {
        @Override
        public void onAnimationStart(Animator animation) {
            if (mListener != null) mListener.onAnimationStart();
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            if (mListener != null) {
                mListener.onAnimationEnd();
                // Fires only when the rotation ends at 0, for example after reverse.
                if (getAngle() == 0) mListener.onBackToStart();
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    }


    public void setAnimateListener(OnAnimateListener l) {
        mListener = l;
    }

    public interface OnAnimateListener {
        public void onAnimationStart();

        public void onAnimationEnd();

        public void onBackToStart();
    }

}
