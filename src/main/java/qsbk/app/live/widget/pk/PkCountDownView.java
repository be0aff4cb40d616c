/*
 * Plays a one-second countdown digit animation. Each new value passed to setCurrentTime swaps in a
 * drawable looked up by name, then scales it from 1.2 to 0.7 while fading it in. The view makes
 * itself visible on every change and hides itself only after the animation for 0 ends.
 */
package qsbk.app.live.widget.pk;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.growingio.android.sdk.autoburry.VdsAgent;

import qsbk.app.live.R;

public class PkCountDownView extends FrameLayout {
    private ImageView mPkCountDownIv;
    /**
     * Starts at 0, so a first call with 0 counts as unchanged and does nothing.
     */
    private long mCurrentTime = 0;

    public PkCountDownView(Context context) {
        this(context, null);
    }

    public PkCountDownView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PkCountDownView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        View.inflate(getContext(), R.layout.pk_count_down_view, this);
        mPkCountDownIv = findViewById(R.id.iv_pk_count_down);
    }

    public void setCurrentTime(long currentTime) {
        // Repeated values are ignored, so calling this on every timer tick animates only when the
        // second actually changes.
        if(mCurrentTime != currentTime) {
            mCurrentTime = currentTime;
            // Resolves the drawable by name at runtime; for example, 3 maps to
            // icon_pk_count_down_3 in this package's resources.
            int imgRes = getResources().getIdentifier("icon_pk_count_down_" + mCurrentTime, "drawable", getContext().getPackageName());
            mPkCountDownIv.setImageResource(imgRes);

            ObjectAnimator imageScaleX = ObjectAnimator.ofFloat(mPkCountDownIv, View.SCALE_X, 1.2f, 0.7f);
            ObjectAnimator imageScaleY = ObjectAnimator.ofFloat(mPkCountDownIv, View.SCALE_Y, 1.2f, 0.7f);
            ObjectAnimator imageAlpha = ObjectAnimator.ofFloat(mPkCountDownIv, View.ALPHA, 0f, 1f);
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(imageScaleX, imageScaleY, imageAlpha);
            animatorSet.setDuration(1000);
            // Only the final digit schedules hiding, after its one-second animation finishes.
            if(mCurrentTime == 0) {
                animatorSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        setVisibility(GONE);
                        VdsAgent.onSetViewVisibility(PkCountDownView.this, GONE);
                    }
                });
            }
            animatorSet.start();
            setVisibility(VISIBLE);
            VdsAgent.onSetViewVisibility(this, VISIBLE);
        }
    }
}
