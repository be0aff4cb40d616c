/*
 * Scrolling loading strip that tiles a bitmap across its width and shifts it left on each redraw.
 * show fades the view in and starts a redraw loop in which each onDraw moves the offset and posts
 * the next draw after mSpeed ms. hide stops the loop by clearing isStarted and fades the view out
 * to GONE. The bitmap is recycled when the view is detached.
 */
package qsbk.app.live.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;

import qsbk.app.core.utils.WindowUtils;
import qsbk.app.live.R;

public class LoadingBar extends View{
    private Bitmap mBitmap;
    private ObjectAnimator mAnimator;
    /**
     * Pixels the tiles move left on each frame.
     */
    private float mEveryStepMoved;
    private int mSpeed = 25;//刷新间隔(ms)
    private float mOffset;//背景图当前的偏移量
    private Rect clipBounds = new Rect();
    private boolean isStarted;

    public LoadingBar(Context context) {
        // Does not call init, so no bitmap is loaded and onDraw draws nothing.
        super(context);
    }

    public LoadingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(canvas == null || mBitmap==null||mBitmap.isRecycled())return;
        canvas.getClipBounds(clipBounds);
        // Keeps the offset above minus one bitmap width so the first tile always covers the left
        // edge; with a 100 px bitmap, an offset of -250 becomes -50.
        while(mOffset<=-mBitmap.getWidth()) {
            mOffset+=mBitmap.getWidth();
        }
        float i  = mOffset;
        // Draws copies end to end from the offset until the clip width is covered.
        while(i<clipBounds.width()) {  // bitmap的总宽度小于clipBounds的宽度的时候继续绘制
            int j = mBitmap.getWidth();
            canvas.drawBitmap(mBitmap, i, 0, null);
            i+=j;
        }

        // The loop only continues while started; after hide the strip stays at its last offset.
        if(isStarted) {
            mOffset -= mEveryStepMoved;
            postInvalidateDelayed(mSpeed);
        }
    }

    private void init() {
        // With mSpeed at 25, integer division gives 1000/25/10 = 4, so the step is dp2Px(20)/40
        // pixels; at 40 frames per second that moves 20 dp per second.
        mEveryStepMoved = (float) WindowUtils.dp2Px(20)/(1000/mSpeed/10)/10;//计算每次调用一次postInvalidateDelayed背景图平移的距离
        try {
            mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.live_connecting);
        }catch (Throwable t){
            t.printStackTrace();
        }
    }

    public void show(int delayMillis) {
        // Repeated calls while already started are ignored.
        if(!isStarted) {
            isStarted = true;
            cancelAnimator();
            mAnimator = ObjectAnimator.ofFloat(this,ALPHA, 0f, 1f).setDuration(1000);
            mAnimator.setStartDelay(delayMillis);
            mAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // If hide ran during the start delay, the view is not made visible.
                    if(isStarted) {
                        LoadingBar.this.setVisibility(View.VISIBLE);
                        VdsAgent.onSetViewVisibility(LoadingBar.this, View.VISIBLE);
                        postInvalidateDelayed(mSpeed);//此处会调用onDraw()
                    }
                }
            });
            mAnimator.start();
        }
    }

    public void hide() {
        if(isStarted) {
            isStarted = false;
            invalidate(); //刷新，保证动画停止前状态是显示的
            cancelAnimator();
            mAnimator = ObjectAnimator.ofFloat(this, ALPHA, 1f, 0f).setDuration(1000);
            mAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    LoadingBar.this.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(LoadingBar.this, View.GONE);
                }
            });
            mAnimator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        releaseResource();
    }

    private void cancelAnimator() {
        if(mAnimator!=null&&mAnimator.isRunning()) {
            mAnimator.cancel();
        }
    }

    public void releaseResource(){
        // Stops the redraw loop before the bitmap is recycled; onDraw also skips a recycled
        // bitmap.
        hide();
        if(mBitmap!=null) {
            mBitmap.recycle();
            mBitmap = null;
        }
    }

    /**
     * @param len 滚动速度dp/s
     */
    public void setSpeed(int len) {
          // Same formula as in init, so the strip moves len dp per second at the 25 ms interval.
          mEveryStepMoved = (float) WindowUtils.dp2Px(len)/(1000/mSpeed/10)/10;//计算每次调用一次postInvalidateDelayed背景图平移的距离
        if(isStarted) {
            invalidate();
        }
    }
}
