/*
 * Shows a pull-to-refresh handle as one of 25 frame drawables, picked by an integer progress
 * value. setProgress and finishEndAnim both go through progress, which applies the frame directly
 * on the main thread or hands it to SchedulerUtils.runInMain from other threads.
 * getDrawableFromProgress maps the value to a frame. preProgress holds the last value given to
 * setProgress.
 */
package qsbk.app.common.widget.imageview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

import qsbk.app.R;
import qsbk.app.utils.SchedulerUtils;

/**
 * 下拉刷新的手柄
 */

public class RefreshImageView extends AppCompatImageView {
    /**
     * Length in milliseconds of the run that finishEndAnim makes from its start value to its end
     * value.
     */
    private static final int DURING = 400; // 总时长
    private static final int DONE = 100; // 加载完成


    private int curProgress; // 当前的进度
    /**
     * Written only by setProgress, not by the frames that finishEndAnim applies.
     */
    private int preProgress = 0; // 上一次设置的进度

    public RefreshImageView(Context context) {
        this(context, null);
    }

    public RefreshImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The shorter constructors chain here, so every instance runs initAll once and starts on the
     * dedicated zero frame.
     */
    public RefreshImageView(Context context, AttributeSet attrs, int defStyles) {
        super(context, attrs, defStyles);

        initAll();
    }

    private void initAll() {
        curProgress = 0;
        setProgress(curProgress);
    }

    /**
     * Draws the frame first and then records the value.
     */
    public void setProgress(final int progress) {
        progress(progress);
        preProgress = progress;
    }

    private void progress(final int progress) {
        // Views may only be changed on the main thread, so other threads pass the same work on;
        // progress is final so the Runnable can capture it.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            setImageDrawable(getDrawableFromProgress(progress));
        } else {
            SchedulerUtils.runInMain(new Runnable() {
                @Override
                public void run() {
                    Drawable drawable = getDrawableFromProgress(progress);
                    setImageDrawable(drawable);
                }
            });
        }
    }

    /**
     * 从前面的进度转化为后面的
     */
    public void finishEndAnim(final int preProgress, final int progress) {
        // A start at or past the target skips the animation, e.g. (100, 60) shows the frame for 60
        // at once.
        if(preProgress >= progress){
            progress(progress);
            return;
        }

        ValueAnimator valueAnimator = ValueAnimator.ofFloat(preProgress, progress);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                float advance = animation.getAnimatedFraction();

                // The animated value is not read; progress comes from the fraction. With the
                // linear interpolator, (20, 100) at 200 of 400 ms gives 20 + 0.5 * 80 = 60, the
                // pull_anim_14 frame, and the cast truncates any fraction part.
                int curProgress = (int) (preProgress + advance * (progress - preProgress));

                progress(curProgress);
            }
        });
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.setDuration(DURING);
        valueAnimator.start();
    }

    /**
     * Exactly 0 gives pull_anim_0_0. From there each band of four values (1–4, 5–8, … 89–92) moves
     * one frame up from pull_anim_0, and anything above 92 gives pull_anim_23. Negatives fall in
     * the first band, and 10 gives pull_anim_2.
     */
    private Drawable getDrawableFromProgress(int progress) {
        if (progress == 0) {
            return getResources().getDrawable(R.drawable.pull_anim_0_0);
        }  else if (progress <= 4) {
            return getResources().getDrawable(R.drawable.pull_anim_0);
        } else if (progress <= 8) {
            return getResources().getDrawable(R.drawable.pull_anim_1);
        } else if (progress <= 12) {
            return getResources().getDrawable(R.drawable.pull_anim_2);
        } else if (progress <= 16) {
            return getResources().getDrawable(R.drawable.pull_anim_3);
        } else if (progress <= 20) {
            return getResources().getDrawable(R.drawable.pull_anim_4);
        } else if (progress <= 24) {
            return getResources().getDrawable(R.drawable.pull_anim_5);
        } else if (progress <= 28) {
            return getResources().getDrawable(R.drawable.pull_anim_6);
        } else if (progress <= 32) {
            return getResources().getDrawable(R.drawable.pull_anim_7);
        } else if (progress <= 36) {
            return getResources().getDrawable(R.drawable.pull_anim_8);
        } else if (progress <= 40) {
            return getResources().getDrawable(R.drawable.pull_anim_9);
        } else if (progress <= 44) {
            return getResources().getDrawable(R.drawable.pull_anim_10);
        } else if (progress <= 48) {
            return getResources().getDrawable(R.drawable.pull_anim_11);
        } else if (progress <= 52) {
            return getResources().getDrawable(R.drawable.pull_anim_12);
        } else if (progress <= 56) {
            return getResources().getDrawable(R.drawable.pull_anim_13);
        } else if (progress <= 60) {
            return getResources().getDrawable(R.drawable.pull_anim_14);
        } else if (progress <= 64) {
            return getResources().getDrawable(R.drawable.pull_anim_15);
        } else if (progress <= 68) {
            return getResources().getDrawable(R.drawable.pull_anim_16);
        } else if (progress <= 72) {
            return getResources().getDrawable(R.drawable.pull_anim_17);
        } else if (progress <= 76) {
            return getResources().getDrawable(R.drawable.pull_anim_18);
        } else if (progress <= 80) {
            return getResources().getDrawable(R.drawable.pull_anim_19);
        } else if (progress <= 84) {
            return getResources().getDrawable(R.drawable.pull_anim_20);
        } else if (progress <= 88) {
            return getResources().getDrawable(R.drawable.pull_anim_21);
        } else if (progress <= 92) {
            return getResources().getDrawable(R.drawable.pull_anim_22);
        } else {
            return getResources().getDrawable(R.drawable.pull_anim_23);
        }

    }

    /**
     * 根据图片名字，获取图片的id
     */
    public int getDrawableId(Context context, String name) {
        // getIdentifier searches the drawable resources of the context's own package and returns 0
        // when no resource has that name.
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }
}
