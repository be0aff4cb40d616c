/*
 * Shows loading progress as one of 25 frame drawables and hides itself once the value reaches DONE
 * (100). setProgress normally hands the value to progress, which applies the frame on the main
 * thread or passes it to SchedulerUtils.runInMain. When needFinishAnim is set, a DONE value goes
 * to finishEndAnim instead, which animates from preProgress up to 100 over DURING ms. preProgress
 * links the two paths and is written only by setProgress.
 */
package qsbk.app.common.widget.imageviewer;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;

import qsbk.app.QsbkApp;
import qsbk.app.R;
import qsbk.app.utils.SchedulerUtils;

/**
 * 加载过程中的 ImageView
 */

public class ProgressImageView extends AppCompatImageView {
    private static final int DURING = 300; // 总时长
    private static final int DONE = 100; // 加载完成


    private int curProgress; // 当前的进度
    private int preProgress = 0; // 上一次设置的进度
    /**
     * setNeedFinishAnim must set this before the DONE call for that call to animate.
     */
    private boolean needFinishAnim = false; //默认不需要结束动画

    public ProgressImageView(Context context) {
        this(context, null);
    }

    public ProgressImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressImageView(Context context, AttributeSet attrs, int defStyles) {
        super(context, attrs, defStyles);

        initAll();
    }

    private void initAll() {
        curProgress = 0;
        setProgress(curProgress);
        QsbkApp.getInstance().getResources().getDrawable(R.drawable.download_loading_anim);
    }

    public void setProgress(final int progress) {
        // Returns before preProgress is written, so the animation starts from the last value that
        // took the normal path, e.g. 40 then DONE animates 40 to 100.
        if(progress == DONE && needFinishAnim){
            /*如果需要结束动画*/
            finishEndAnim(preProgress, progress);
            return;
        }
        progress(progress);
        preProgress = progress;
    }

    public void setNeedFinishAnim(boolean needFinishAnim) {
        this.needFinishAnim = needFinishAnim;
    }

    /**
     * From other threads the same steps, including the DONE check, run later with the captured
     * final value.
     */
    private void progress(final int progress) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            setImageDrawable(getDrawableFromProgress(progress));
            // Hiding happens whether 100 comes directly or as the last animation frame.
            if (progress == DONE) {
                setVisibility(View.GONE);
            }
        } else {
            SchedulerUtils.runInMain(new Runnable() {
                @Override
                public void run() {
                    Drawable drawable = getDrawableFromProgress(progress);
                    setImageDrawable(drawable);
                    if (progress == DONE) {
                        setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    private void finishEndAnim(final int preProgress, final int progress) {
        // E.g. (100, 100) just applies the DONE frame and hides the view.
        if(preProgress >= progress){
            progress(progress);
            return;
        }

        // ValueAnimator needs a Looper thread, so off the main thread this call reposts itself and
        // returns; the posted call runs the checks above again.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            SchedulerUtils.runInMain(new Runnable() {
                @Override
                public void run() {
                    finishEndAnim(preProgress, progress);
                }
            });
            return;
        }

        ValueAnimator valueAnimator = ValueAnimator.ofFloat(preProgress, progress);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                float advance = animation.getAnimatedFraction();

                // From 40 at fraction 0.25 this gives 40 + 0.25 * 60 = 55, the loading_1_00013
                // frame; the final update at fraction 1.0 gives exactly 100.
                int curProgress = (int) (preProgress + advance * (progress - preProgress));

                progress(curProgress);
            }
        });
        // No interpolator is set, so ValueAnimator's default accelerate-decelerate curve shapes
        // the fraction, and frames change slowest near the start and end.
        valueAnimator.setDuration(DURING);
        valueAnimator.start();
    }

    /**
     * Each band of four values moves one frame up, from loading_1_00000 for anything up to 4
     * (negatives included) to loading_1_00024 above 96. So 97 to 100, DONE included, share the
     * last frame, and 50 gives loading_1_00012.
     */
    private Drawable getDrawableFromProgress(int progress) {
        if (progress <= 4) {
            return getResources().getDrawable(R.drawable.loading_1_00000);
        } else if (progress <= 8) {
            return getResources().getDrawable(R.drawable.loading_1_00001);
        } else if (progress <= 12) {
            return getResources().getDrawable(R.drawable.loading_1_00002);
        } else if (progress <= 16) {
            return getResources().getDrawable(R.drawable.loading_1_00003);
        } else if (progress <= 20) {
            return getResources().getDrawable(R.drawable.loading_1_00004);
        } else if (progress <= 24) {
            return getResources().getDrawable(R.drawable.loading_1_00005);
        } else if (progress <= 28) {
            return getResources().getDrawable(R.drawable.loading_1_00006);
        } else if (progress <= 32) {
            return getResources().getDrawable(R.drawable.loading_1_00007);
        } else if (progress <= 36) {
            return getResources().getDrawable(R.drawable.loading_1_00008);
        } else if (progress <= 40) {
            return getResources().getDrawable(R.drawable.loading_1_00009);
        } else if (progress <= 44) {
            return getResources().getDrawable(R.drawable.loading_1_00010);
        } else if (progress <= 48) {
            return getResources().getDrawable(R.drawable.loading_1_00011);
        } else if (progress <= 52) {
            return getResources().getDrawable(R.drawable.loading_1_00012);
        } else if (progress <= 56) {
            return getResources().getDrawable(R.drawable.loading_1_00013);
        } else if (progress <= 60) {
            return getResources().getDrawable(R.drawable.loading_1_00014);
        } else if (progress <= 64) {
            return getResources().getDrawable(R.drawable.loading_1_00015);
        } else if (progress <= 68) {
            return getResources().getDrawable(R.drawable.loading_1_00016);
        } else if (progress <= 72) {
            return getResources().getDrawable(R.drawable.loading_1_00017);
        } else if (progress <= 76) {
            return getResources().getDrawable(R.drawable.loading_1_00018);
        } else if (progress <= 80) {
            return getResources().getDrawable(R.drawable.loading_1_00019);
        } else if (progress <= 84) {
            return getResources().getDrawable(R.drawable.loading_1_00020);
        } else if (progress <= 88) {
            return getResources().getDrawable(R.drawable.loading_1_00021);
        } else if (progress <= 92) {
            return getResources().getDrawable(R.drawable.loading_1_00022);
        } else if (progress <= 96) {
            return getResources().getDrawable(R.drawable.loading_1_00023);
        } else {
            return getResources().getDrawable(R.drawable.loading_1_00024);
        }

    }

    /**
     * 根据图片名字，获取图片的id
     */
    public int getDrawableId(Context context, String name) {
        // Returns 0 when no drawable in the context's package has that name.
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }
}
