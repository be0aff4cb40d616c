/*
 * Image view that plays a one-shot frame animation as its background and hides itself when the
 * animation ends. like restarts the animation and posts a runnable that checks every 100 ms until
 * the last frame shows, then sets the view GONE. updateLoaction centres the view on a touch point.
 * Detaching stops the animation, and clean drops the handler and drawable for good.
 */
package qsbk.app.common.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import qsbk.app.R;

public class AnimImageView extends AppCompatImageView {

    private Drawable supportDrawable;
    private static final int DELAYTIME = 100;
    private AnimationDrawable animationDrawable;
    private Handler handler = new Handler();
    /**
     * Compares the current frame with the last one; with five frames it waits for getFrame(4).
     * Until then it reschedules itself DELAYTIME ms later.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            Drawable currentFrame = animationDrawable.getCurrent();
            if (animationDrawable != null && currentFrame.equals(animationDrawable.getFrame(animationDrawable.getNumberOfFrames() - 1)) &&
                    getVisibility() == VISIBLE) {// 如果动画已经播放一次了
                setVisibility(GONE);
                if (handler != null) {
                    handler.removeCallbacks(runnable);
                }
            } else {
                if (handler != null) {
                    handler.postDelayed(runnable, DELAYTIME);
                }
            }
        }
    };
    /**
     * When false, updateLoaction subtracts the status bar height from the y position.
     */
    private boolean fitSystem = true;

    public void setFitSystem(boolean fitSystem) {
        this.fitSystem = fitSystem;
    }

    public AnimImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAll();
    }

    public AnimImageView(Context context) {
        this(context, null);
    }

    public AnimImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initAll() {
        supportDrawable = getContext().getResources().getDrawable(R.drawable.funny_shake);
        setBackgroundDrawable(supportDrawable);
        // The drawable is read back from the background and cast, so the resource must be an
        // animation-list. One-shot play lets the runnable detect the last frame.
        animationDrawable = (AnimationDrawable) getBackground();
        animationDrawable.setOneShot(true);
    }

    public int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform's status_bar_height dimension by name and returns 0 when no id is
        // found.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * 根据触屏 的坐标 ，设置动画的位置，中心点是触屏坐标
     *
     * @param event The motion event.
     */
    public void updateLoaction(MotionEvent event) {
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        float rawX = event.getRawX();
        float rawY = event.getRawY();
        // The halves use integer division, so a width of 101 gives an offset of 50. With rawX 300
        // and width 100 the left edge lands at 250. Measured sizes are 0 before the first layout
        // pass.
        setX(rawX - (width / 2));
        setY(rawY - (height / 2) - (fitSystem ? 0 : getStatusBarHeight()));
    }

    public void like() {
        // Stopping first is needed because startAnim does nothing while the drawable is still
        // running.
        stopAnim();
        startAnim();
    }

    private void startAnim() {
        if (animationDrawable != null && !animationDrawable.isRunning()) {
            setVisibility(VISIBLE);
            animationDrawable.start();
            if (handler != null) {
                // The first check runs at once; later ones follow every DELAYTIME ms.
                handler.post(runnable);
            }
        }
    }


    @Override
    public void onStartTemporaryDetach() {
        super.onStartTemporaryDetach();
        stopAnim();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAnim();
    }

    private void stopAnim() {
        if (animationDrawable == null) return;
        setVisibility(GONE);
        animationDrawable.stop();
        if (handler != null) {
            handler.removeCallbacks(runnable);
        }
    }

    /**
     * After this animationDrawable is null, so like and startAnim do nothing and the view cannot
     * animate again.
     */
    public void clean() {
        stopAnim();
        if (handler != null) {
            handler.removeCallbacks(runnable);
            handler = null;
        }
        if (animationDrawable != null) {
            animationDrawable = null;
        }
    }
}
