/*
 * Plays a gold-coin animation by hand. A linear ValueAnimator runs for one second, and each update
 * maps progress 0 to 100 onto one frame of the day or night AnimationDrawable, which is set as the
 * image. When a round reaches its end, animDone schedules the next round after the delay passed to
 * start, so the animation loops. isDelaying marks a pending restart so that start and reattaching
 * do not launch a second run. Detaching cancels the animator, and reattaching starts it again.
 */
package qsbk.app.business.checkin.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

import qsbk.app.R;
import qsbk.app.utils.SchedulerUtils;
import qsbk.app.utils.UIHelper;

public class GoldCoinImageView extends AppCompatImageView {

    private final static int MAX_PROGRESS = 100;
    /**
     * Each frame covers 6 progress points; DURING is the length of one round in milliseconds.
     */
    private final static int STEP = 6;
    private final static int DURING = 1000;
    private boolean isDelaying = false;

    private AnimationDrawable animationDrawable;
    private AnimationDrawable animationDrawableNight;
    private ValueAnimator animator;
    /**
     * Pause in milliseconds between the end of one round and the start of the next.
     */
    private long time = 0;
    private boolean isDetached = false;


    public GoldCoinImageView(Context context) {
        this(context, null);
    }

    public GoldCoinImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GoldCoinImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initAll();

    }

    private void initAll() {
        animationDrawable = (AnimationDrawable)getResources().getDrawable(R.drawable.qb_gold_coin_anim);
        animationDrawableNight = (AnimationDrawable)getResources().getDrawable(R.drawable.qb_gold_coin_anim_night);
    }

    /**
     * Checked on every frame, so a theme change shows up at the next update.
     */
    private AnimationDrawable getAnimationDrawable() {
        return UIHelper.isNightTheme() ? animationDrawableNight : animationDrawable;
    }

    public void onPause() {

    }

    public void onResume() {

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts only after a real detach, and only if an animator exists and no delayed restart
        // is pending, since that restart starts the round itself.
        if (isDetached) {
            isDetached = false;
            if (animator != null && !isDelaying) {
                startdAnim();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Set before cancelling so that a delayed restart which fires while off-window does not
        // start a round.
        isDetached = true;
        if (animator != null) {
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }

    private void progress(final int progress) {
        // Sets the frame directly on the main thread; from any other thread it posts the change
        // there.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            setImageDrawable(getDrawableFromProgress(progress));
        } else {
            SchedulerUtils.runInMain(new Runnable() {
                @Override
                public void run() {
                    Drawable d = getDrawableFromProgress(progress);
                    setImageDrawable(d);
                }
            });
        }
    }

    private void animDone() {

        // A second round end while a restart is already pending is ignored. A negative delay is
        // treated as 0.
        if (isDelaying) {
            return;
        }
        isDelaying = true;
        if (time < 0) {
            time = 0;
        }
        // The flag clears whether or not the round started, so a later attach or start can run it.
        SchedulerUtils.runInMainDelay(()->{
            if (!isDetached) {
                this.startdAnim();
            }
            isDelaying = false;
        }, time);

    }

    /**
     *
     * 开始动画
     */
    public void start() {
        start(0);
    }

    /**
     *
     * 开始动画
     * @param time :每轮动画结束后再次播放前的延迟
     */
    public void start(long time) {
        // The new delay takes effect at the next round end. While a restart is pending, only the
        // first frame is shown, and the pending restart starts the round.
        this.time = time;
        if (isDelaying) {
            progress(0);
            return;
        }
        startdAnim();
    }

    private void startdAnim() {
        // Cancels any running round so that only one animator drives the view.
        if (animator != null) {
            animator.cancel();
        }
        progress(0);
        this.animator = ValueAnimator.ofFloat(0, MAX_PROGRESS);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // At the final update the fraction is exactly 1.0, which schedules the next round
                // before the last frame is drawn.
                float value = animation.getAnimatedFraction();
                int p = (int) (value * 100);
                if (value == 1.0f) {
                    animDone();
                }
                progress(p);
            }

        });
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(DURING);
        animator.start();
    }

    private Drawable getDrawableFromProgress(int progress) {
        if (progress == 0) {
            return getAnimationDrawable().getFrame(0);
        } else if (progress >= 100) {
            return getAnimationDrawable().getFrame(getAnimationDrawable().getNumberOfFrames() - 1);
        } else {
            // Rounds progress up to a frame index, so 6 gives 1, 7 gives 2 and 50 gives 9. Indices
            // beyond the last frame are clamped to it.
            int frame = (progress) / STEP + (((progress) % STEP) > 0 ? 1 : 0);
            if (getAnimationDrawable().getNumberOfFrames() <= frame) {
                frame = getAnimationDrawable().getNumberOfFrames() - 1;
            }
            return getAnimationDrawable().getFrame(frame);
        }
    }

}
