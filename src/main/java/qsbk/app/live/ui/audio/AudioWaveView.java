/*
 * Draws filled white rings around the view's centre that grow outward from a base radius and fade
 * as they grow, as a sound-wave animation. A Handler tick every FREQ milliseconds redraws the view
 * and advances the first ring's width by STEP, wrapping at LIMIT. The second ring starts once the
 * first reaches a set width. setAnim(false) ends animation after a one-second delay and lets
 * running rings finish at zero, while hide clears them at once. All callbacks are removed on
 * detach.
 */
package qsbk.app.live.ui.audio;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import qsbk.app.core.utils.WindowUtils;
import qsbk.app.live.R;

/**
 * Description: 声波动画 View <br>
 * <p>
 */

public class AudioWaveView extends View {
    private Paint mPaint;
    /**
     * Maximum ring growth in pixels; widths wrap back to zero on reaching it.
     */
    private final int LIMIT = WindowUtils.dp2Px(10);
    private final int STEP = 2;
    private final int FREQ = 40;

    private int mRadius;
    private int mWidth1, mWidth2;
    private Handler mHandler = new Handler();
    private Runnable mWaveRunnable, mDelayHideRunnable;
    private boolean mAnim = false;


    public AudioWaveView(Context context) {
        this(context, null);
    }

    public AudioWaveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AudioWaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.AudioWaveView, 0, 0);
        // The base radius is half the size attribute, or 0 when the attribute is unset.
        mRadius = ta.getDimensionPixelSize(R.styleable.AudioWaveView_size, 0) / 2;
        ta.recycle();

        mPaint = new Paint();
        mPaint.setColor(Color.WHITE);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int min = (mWidth1 > mWidth2 ? mWidth2 : mWidth1);
        int max = (mWidth1 > mWidth2 ? mWidth1 : mWidth2);
        //绘制外圈波纹
        if (mAnim || max != 0) {
            // Alpha falls linearly from 150 at zero growth toward 0 at LIMIT. For example, if
            // LIMIT were 30 px, a width of 15 gives (30-15)*150/30 = 75.
            mPaint.setAlpha((LIMIT - max) * 150 / LIMIT);
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, mRadius + max, mPaint);
        }
        //绘制内圈波纹
        if (mAnim || min != 0) {
            mPaint.setAlpha((LIMIT - min) * 150 / LIMIT);
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, mRadius + min, mPaint);
        }
    }

    private void loadWave() {
        if (mWaveRunnable == null) {
            mWaveRunnable = new Runnable() {
                @Override
                public void run() {
                    // invalidate only schedules a draw, so the frame shows the widths as they are
                    // updated below.
                    invalidate();
                    if (mAnim) {
                        mWidth1 = (mWidth1 + STEP) % LIMIT;
                        if (mWidth1 == 22 && mWidth2 == 0) {
                            mWidth2 = (mWidth2 + STEP) % LIMIT;
                        }
                        loadWave();
                    } else {
                        // After mAnim turns false, nonzero widths keep stepping until they wrap to
                        // 0; the tick then stops rescheduling, so rings end at zero instead of
                        // freezing mid-size.
                        if (mWidth1 != 0 || mWidth2 != 0) {
                            if (mWidth1 != 0) {
                                mWidth1 = (mWidth1 + STEP) % LIMIT;
                            }

                            if (mWidth2 != 0) {
                                mWidth2 = (mWidth2 + STEP) % LIMIT;
                            }

                            loadWave();
                        }

                    }

                }
            };
        }

        // Removing before posting keeps a single pending tick even when loadWave is called
        // repeatedly.
        mHandler.removeCallbacks(mWaveRunnable);
        mHandler.postDelayed(mWaveRunnable, FREQ);
    }

    public void setAnim(boolean anim) {
        // Any pending delayed stop is cancelled, so the latest call decides the state.
        mHandler.removeCallbacks(mDelayHideRunnable);
        //如果anim为true，开始动画
        if(anim) {
            // If already animating, a tick is already scheduled, so no second loop is started.
            if (!mAnim) {
                mAnim = true;
                loadWave();
            }
        }

        //如果anim为false，并非立即停止，而是有个1s的延迟。
        else {

            if (mDelayHideRunnable == null) {
                mDelayHideRunnable = new Runnable() {
                    @Override
                    public void run() {
                        mAnim = false;
                    }
                };
            }


            // mAnim becomes false after 1000 ms unless setAnim or hide cancels it first.
            mHandler.postDelayed(mDelayHideRunnable, 1000);
        }
    }

    public void hide() {
        mHandler.removeCallbacks(mDelayHideRunnable);
        if (mAnim || mWidth1 != 0 || mWidth2 != 0) {
            mAnim = false;
            // With both widths zeroed, the final tick redraws with nothing visible and does not
            // reschedule.
            mWidth2 = mWidth1 = 0;
            loadWave();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clears both the tick and the delayed stop so neither runs after the view leaves the
        // window.
        mHandler.removeCallbacksAndMessages(null);
    }
}
