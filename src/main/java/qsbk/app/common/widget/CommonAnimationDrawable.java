/*
 * Copies an existing AnimationDrawable's frames, per-frame durations and one-shot flag, and adds
 * start and end callbacks. start() reports the start at once and posts a task delayed by the
 * summed frame durations. When that task fires, the drawable is stopped and the end is reported,
 * so the end comes after one pass of the frames even for a looping animation.
 */
package qsbk.app.common.widget;

import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;

/**
 * 自定义新增播放监听的AnimationDrawable，播放动画开始和结束可以回调到外部
 */
public class CommonAnimationDrawable extends AnimationDrawable{
    private static final String TAG = "qsbk.guide";
    private Handler mAnimationHandler;

    private OnAnimationListener mOnAnimationListener;

    public CommonAnimationDrawable(AnimationDrawable drawable) {
        super();
        for (int i = 0; i < drawable.getNumberOfFrames(); i++) {
            addFrame(drawable.getFrame(i), drawable.getDuration(i));
        }
        setOneShot(drawable.isOneShot());
        mAnimationHandler = new Handler();
    }

    @Override
    public void start() {
        super.start();
        if (mOnAnimationListener != null) {
            mOnAnimationListener.onAnimationStart(CommonAnimationDrawable.this);
        }
        // Each call posts its own end task, and the listener is checked when the task fires, not
        // when it is posted.
        mAnimationHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mOnAnimationListener != null) {
                    // 先停止动画，再回调结束
                    stop();
                    mOnAnimationListener.onAnimationEnd(CommonAnimationDrawable.this, getTotalDuration());
                }
            }
        }, getTotalDuration());
    }

    private int totalDuration;
    /**
     * Recomputed on every call: frames of 100, 100 and 200 ms give 400, and no frames give 0.
     */
    public long getTotalDuration() {
        totalDuration = 0;
        for (int i = 0; i < getNumberOfFrames(); i++) {
            totalDuration += getDuration(i);
        }
        return totalDuration;
    }

    public void setOnAnimationListener(OnAnimationListener listener) {
        mOnAnimationListener = listener;
    }

    public interface OnAnimationListener{
        void onAnimationStart(CommonAnimationDrawable drawable);
        void onAnimationEnd(CommonAnimationDrawable drawable, long duration);
    }
}
