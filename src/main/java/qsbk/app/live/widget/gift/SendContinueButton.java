/*
 * Draws a round send button whose fill drains as a moving sine wave over three seconds, and
 * reports to one listener either that this countdown ran out or, while a finger is held on it, a
 * tick every 200 ms. Layout builds a sine lookup table and an offscreen bitmap. Each onDraw paints
 * a filled disc, the wave masked to it and an outer ring into that bitmap. Touch down swaps the
 * drain animation for the repeating press timer, release or cancel restarts the drain from full,
 * and detaching cancels both.
 */
package qsbk.app.live.widget.gift;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import qsbk.app.core.utils.WindowUtils;
import qsbk.app.live.R;

public class SendContinueButton extends View {
    /**
     * 前景波浪颜色
     */
    private int mForegroundColor = Color.rgb(253, 170, 46);
    /**
     * Fill colour for the disc and the ring; the same paint also draws both bitmaps.
     */
    private int mBackgroundColor = Color.rgb(253, 219, 46);

    /**
     * 波浪高度百分比
     */
    private float mPercent = 1f;

    /**
     * 背景圆环宽度
     */
    private int mCircleWidth = WindowUtils.dp2Px(4);

    /**
     * 前景波浪的路径
     */
    private Path wavePath = new Path();

    /**
     * X步长
     */
    public int mStep = WindowUtils.dp2Px(2);

    /**
     * 当前波浪所处的序列号
     */
    private int waveIndex;

    /**
     * 控件的宽度
     */
    public int mWidth;

    /**
     * 控件的高度
     */
    public int mHeight;

    /**
     * 控件的半径
     */
    private float radius;

    /**
     * 中心点
     */
    private int center;

    /**
     * 记录纵坐标的长度
     */
    private int[] wavePoints;

    /**
     * 波浪动画
     */
    private ValueAnimator mWaveAnimator;

    /**
     * 背景圆形图片
     */
    private Bitmap bitmap;

    /**
     * 高光图片
     */
    private Bitmap highlightBitmap;

    /**
     * 用户长按
     */
    private ValueAnimator mPressingAnimator;

    private Paint mForegroundPaint;
    /**
     * Shared by the filled disc and the ring, so onDraw sets its style before each use.
     */
    private Paint mBackgroundPaint;
    /**
     * Draws into bitmap, which holds the composed button between frames.
     */
    private Canvas bitmapCanvas;
    /**
     * Gets onAnimationEnd when a drain finishes uncancelled and onAnimationRepeat on each press
     * tick.
     */
    private AnimatorListenerAdapter mOnWaveAnimListener;

    public SendContinueButton(Context context) {
        this(context, null);
    }

    public SendContinueButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SendContinueButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mForegroundPaint = new Paint();
        mForegroundPaint.setColor(mForegroundColor);
        mForegroundPaint.setStyle(Paint.Style.FILL);
        mForegroundPaint.setAntiAlias(true);
        //关键代码 两图都不透明时还要保持两图的形状就靠它了
        mForegroundPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        mBackgroundPaint = new Paint();
        mBackgroundPaint.setColor(mBackgroundColor);
        mBackgroundPaint.setStrokeWidth(mCircleWidth);
        mBackgroundPaint.setAntiAlias(true);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // With the size unchanged, the table, bitmap and running wave are kept; only the first
        // layout or a resize rebuilds them and restarts the drain.
        if (getWidth() == mWidth && getHeight() == mHeight) {
            return;
        }
        mWidth = getWidth();
        mHeight = getHeight();
        center = mWidth / 2;
        // The disc ends mCircleWidth inside the edge, leaving room for the ring; width 100 px with
        // an 8 px ring gives center 50 and radius 42.
        radius = center - mCircleWidth;
        initWavePoints();
        startWave();
    }

    private void initWavePoints() {
        // The table spans one full sine period over 2L/step samples; with width 100 px and step 4
        // px it has 50 entries, A is about 0.126 and sample 10 is amplitude times sin(1.26).
        double A = Math.PI * mStep / mWidth;// A=πn/L
        int wN = WindowUtils.dp2Px(6);// 振幅
        // The array is made only once, so after a resize it keeps the length set by the first
        // width.
        if (wavePoints == null) {
            wavePoints = new int[mWidth * 2 / mStep];// n=2L/step
        }
        for (int i = 0; i < wavePoints.length; i++) {
            final double y = wN * Math.sin(A * i);
            wavePoints[i] = (int) y;
        }
        waveIndex = 0;
        bitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
        bitmapCanvas = new Canvas(bitmap);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mBackgroundPaint.setStyle(Paint.Style.FILL);
        // The bitmap is drawn to the screen before this frame's shapes go into it, so the view
        // shows what the previous onDraw built.
        canvas.drawBitmap(bitmap, 0, 0, mBackgroundPaint);
        // Repainting the disc covers the last frame's wave, and its opaque pixels are what the
        // SRC_IN wave paint may draw over.
        bitmapCanvas.drawCircle(center, center, radius, mBackgroundPaint);
        if (highlightBitmap == null || highlightBitmap.isRecycled()) {
            highlightBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.live_gift_highlight);
        }
        canvas.drawBitmap(highlightBitmap, 0, 0, mBackgroundPaint);
        // The wave is drawn with SRC_IN, so it colours only where the disc and ring already are
        // and stays round.
        setWavePath(wavePath, waveIndex, wavePoints);
        bitmapCanvas.drawPath(wavePath, mForegroundPaint);

        mBackgroundPaint.setStyle(Paint.Style.STROKE);
        //绘制圆环背景 圆环边线的宽度在内边框上下分出一半
        bitmapCanvas.drawCircle(center, center, center - (mCircleWidth / 2), mBackgroundPaint);
    }

    /**
     * 前景波浪波形的path
     */
    private void setWavePath(Path path, int waveIndex, int[] points) {
        path.reset();
        // The shape starts at the bottom-left corner, follows the wave across the top and returns
        // along the right edge and bottom, so everything below the wave is filled.
        path.moveTo(0, mHeight);
        int length = points.length;
        for (int i = 0; i < length; i++) {
            // Reading the table from waveIndex shifts the phase, which makes the wave appear to
            // move sideways.
            int ppIndex = (waveIndex + i) % length;
            // The baseline sits at height times (1 - mPercent): at 1 it is the top and the disc is
            // full, at 0.5 it is halfway, and at 0 it is the bottom.
            path.lineTo(mStep * i, points[ppIndex] + mHeight * (1 - mPercent));
        }
        int endIndex = (waveIndex + length - 1) % length;
        // The final point continues from the last sample used, then the path drops to the
        // bottom-right corner.
        path.lineTo(mWidth, points[endIndex] + mHeight * (1 - mPercent));//画一条到达width的直线
        path.lineTo(mWidth, mHeight);
        path.close();
    }

    /**
     * 开始执行波浪动画
     */
    public void startWave() {
        clearAnimators();
        if (mWaveAnimator == null) {
            // mPercent runs from 1 to 0 over 3000 ms, draining the fill from full to empty.
            mWaveAnimator = ValueAnimator.ofFloat(1, 0);
            mWaveAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                private long updateWaveIndex;

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    mPercent = (float) animation.getAnimatedValue();
                    invalidate();
                    // Play time split into 50 ms slots; the phase moves once per new slot, not
                    // once per frame.
                    long index = animation.getCurrentPlayTime() / 50;
                    if (updateWaveIndex != index) {
                        updateWaveIndex = index;
                        // The phase jumps 4 samples per step and resets to 0 once past the end;
                        // with 50 entries, 48 becomes 52 and then 0.
                        waveIndex += 4;
                        if (wavePoints != null && waveIndex >= wavePoints.length) {
                            waveIndex = 0;
                        }
                    }
                }
            });
            mWaveAnimator.addListener(new AnimatorListenerAdapter() {

                private boolean mCanceled;

                @Override
                public void onAnimationStart(Animator animation) {
                    mCanceled = false;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    // Cancelling also fires onAnimationEnd, so this flag keeps a cancelled drain
                    // from looking like a finished one.
                    mCanceled = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (!mCanceled && mOnWaveAnimListener != null) {
                        mOnWaveAnimListener.onAnimationEnd(animation);
                    }
                }
            });
            mWaveAnimator.setDuration(3000);
        } else {
            // On a reused animator the playback restarts from mPercent 1.
            mWaveAnimator.setCurrentPlayTime(0);
        }
        mWaveAnimator.start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Holding a finger stops the drain and starts the tick timer.
                startAutoSendGiftTimer();
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                startWave();
                break;
        }
        // For a plain View, the MOVE, UP and CANCEL events that follow reach this method only when
        // super reports the DOWN as handled, which needs the view to be clickable.
        return super.onTouchEvent(event);
    }

    private void startAutoSendGiftTimer() {
        clearAnimators();
        if (mPressingAnimator == null) {
            // Repeats with no limit, so the listener gets a repeat every 200 ms, the first after
            // 200 ms, until a release or detach cancels it.
            mPressingAnimator = ValueAnimator.ofInt(1, 0);
            mPressingAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationRepeat(Animator animation) {
                    if (mOnWaveAnimListener != null) {
                        mOnWaveAnimListener.onAnimationRepeat(animation);
                    }
                }
            });
            mPressingAnimator.setRepeatCount(ValueAnimator.INFINITE);
            mPressingAnimator.setDuration(200);
        }
        mPressingAnimator.start();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // mWidth > 0 means layout has already built the table and bitmap that drawing needs.
        if (visibility == VISIBLE && mWidth > 0) {
            startWave();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        clearAnimators();
    }

    /**
     * Only running animators are cancelled; a cancelled drain does not pass its end to the
     * listener.
     */
    private void clearAnimators() {
        if (mPressingAnimator != null && mPressingAnimator.isRunning()) {
            mPressingAnimator.cancel();
        }
        if (mWaveAnimator != null && mWaveAnimator.isRunning()) {
            mWaveAnimator.cancel();
        }
    }

    public void setOnWaveAnimListener(AnimatorListenerAdapter onWaveAnimListener) {
        this.mOnWaveAnimListener = onWaveAnimListener;
    }
}
