/*
 * Draws a playback wave: a grey wave bitmap is tiled across the view and scrolled left each frame,
 * and a yellow bitmap of the same height is drawn over it, cropped so its right edge follows the
 * playback position. start() turns the duration given to setTotalTimemillis into a pixel step per
 * frame. Each moving onDraw advances offset, dstOffset and dstInstance by that step, then has a
 * background HandlerThread call postInvalidate again about 35 ms later, shortened by the time the
 * last draw took. A zero speed ends that loop, so pause() freezes the frame and resume() restores
 * the remembered step. Once the position reaches the measured width, onDraw calls stop(), which
 * rewinds to the first frame.
 */
package qsbk.app.qycircle.audiotreehole.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import qsbk.app.R;
import qsbk.app.utils.LogUtil;
import qsbk.app.utils.UIHelper;

/**
 * 语音播放专用的波浪效果：源图水平重复绘制，目标图按播放进度截取绘制
 */
public final class AudioPlayWaveViewV2 extends View {
    private static final String TAG = "qsbk.audio";
    private final float DEFAULT_SPEED = (int) Utils.dip2px(getContext(), 1);

    /**
     * 水纹位图（灰色）
     */
    private Bitmap mBitmapWaveLineSrc;
    private Paint mDstPaint;
    /**
     * 目标图（黄色）
     */
    private Bitmap mBitmapWaveLineDst;
    private int mWidth; // 可以不考虑padding
    private int mHeight;// 可以不考虑padding
    /**
     * 源图的宽高
     */
    private int mSrcBitmapHeight;
    private int mSrcBitmapWidth;
    /**
     * Left edge of the first tile. It starts at 0 and only decreases while playing, so the tiles
     * slide left and the loop in onDraw begins off-screen.
     */
    private float offset;

    /**
     * 目标图当前截取的宽度（从0开始，最大为源图宽度）
     */
    private float dstOffset;
    /**
     * 目标图的进度位置，随速度增加（即播放进度）
     */
    private float dstInstance;

    private Rect mSrcBmSrcRect;
    private RectF mSrcBmDstRectF;
    private Rect mDstBmSrcRect;
    private RectF mDstBmDstRectF;

    /**
     * Filled in onDraw from the canvas clip; its width decides how many tiles the loop lays down.
     */
    private Rect mClipBoundRects;
    /**
     * The background looper only times the next frame. Its runnable calls postInvalidate, which
     * may be called off the UI thread, so drawing itself stays on the UI thread.
     */
    private WorkThread mWorkThread;
    private Handler mWorkHandler;
    /**
     * The sum of frame-to-frame gaps and the number of onDraw calls; both only appear in the
     * stop() log.
     */
    private long curTimemillis;
    private int count;

    /**
     * 移动速度，按音频总时长计算
     */
    private float speed = 0.0f;
    long start;
    /**
     * 每帧重绘间隔（毫秒）
     */
    private final long INTERVAL = 35L;

    private long totalTimemillis;

    /**
     * The measured wait of the last postDelayed, written by the worker runnable and subtracted in
     * onDraw to isolate draw time.
     */
    private long mPostDelayTimemillis;

    public AudioPlayWaveViewV2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public AudioPlayWaveViewV2(Context context) {
        this(context, null);
    }

    public AudioPlayWaveViewV2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init(Context context) {

        if (UIHelper.isNightTheme()) {
            mBitmapWaveLineSrc = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_audio_wave_line_night);
        } else {
            mBitmapWaveLineSrc = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_audio_wave_line);
        }
        mBitmapWaveLineDst = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_audio_wave_line_yellow);
        mSrcBitmapWidth = mBitmapWaveLineSrc.getWidth();
        mSrcBitmapHeight = mBitmapWaveLineSrc.getHeight(); // 原始高度，这个高度永远不变

        mSrcBmSrcRect = new Rect(0, 0, 0, 0 + mSrcBitmapHeight); // x1,y1,x2,y2 分别w,h
        mSrcBmDstRectF = new RectF(0, 0, 0, 0 + mSrcBitmapHeight);
        mDstBmSrcRect = new Rect(0, 0, 0, 0 + mSrcBitmapHeight); // x1,y1,x2,y2 分别w,h
        mDstBmDstRectF = new RectF(0, 0, 0, 0 + mSrcBitmapHeight);
        mClipBoundRects = new Rect();
        mDstPaint = new Paint();
        mDstPaint.setColor(Color.YELLOW);
        mDstPaint.setAntiAlias(true);
        mDstPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        mWorkThread = new WorkThread("audio-wave-line");
        mWorkThread.start();
        // HandlerThread.getLooper waits until the started thread has prepared its looper, so the
        // thread must be started before the handler is built.
        mWorkHandler = new Handler(mWorkThread.getLooper());
        LogUtil.i(TAG, "init mSrcBitmapWidth：" + mSrcBitmapWidth
                + "，mSrcBitmapHeight：" + mSrcBitmapHeight + "，speed: " + speed);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The constructor already starts a thread, so this only builds a new one after
        // onDetachedFromWindow has quit and cleared the old one.
        if (mWorkThread == null) {
            mWorkThread = new WorkThread("audio-wave-line");
            mWorkThread.start();
            mWorkHandler = new Handler(mWorkThread.getLooper());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Pending frame ticks are dropped before quitting so a queued runnable cannot invalidate a
        // detached view. The null tells onAttachedToWindow to build a new thread.
        mWorkHandler.removeCallbacksAndMessages(null);
        mWorkThread.quit();
        mWorkThread = null;
        super.onDetachedFromWindow();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mWidth = w;
        mHeight = h;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The height is fixed to the grey bitmap height whatever the parent asks. The width comes
        // straight from the spec, so the tile count depends on the layout width.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), mBitmapWaveLineSrc.getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.getClipBounds(mClipBoundRects);
        count++;
        /**
         * 当前源图段的左边界
         */
        float left = offset;
        int index = 0;// 当前绘制的是第几段源图
        /**
         * 循环平铺源图直到铺满可见区域
         */
        while (left < mClipBoundRects.width()) {
            // A tile whose right edge is at or left of 0 is fully off-screen, so it is not drawn,
            // but left still advances past it.
            if (left + mSrcBitmapWidth > 0) {
                canvas.drawBitmap(mBitmapWaveLineSrc, left, 0, null);
            }
            /**
             * 当前段源图的右边界
             */
            float pointLeft = left + mSrcBitmapWidth;
            LogUtil.i(TAG, "draw，left：" + left + "，红点pointLeft：" + pointLeft + "，dstCount：" + dstInstance);
            // 目标图截取宽度不超过源图宽度
            mDstBmSrcRect.right = (int) Math.min(mDstBmSrcRect.left + dstOffset, mSrcBitmapWidth);
            mDstBmDstRectF.left = left;
            // 绘制区域宽度与截取宽度一致
            mDstBmDstRectF.right = mDstBmDstRectF.left + mDstBmSrcRect.width();
            // The end point is the measured width, not the clip width, matching computeSpeed,
            // which spreads the whole measured width over the duration.
            if (dstInstance >= getMeasuredWidth()) {
                /**
                 * 播放进度到达view宽度时停止
                 */
                LogUtil.w(TAG, "到达界面最右边，stop，dstCount：" + dstInstance + "，getMeasuredWidth：" + getMeasuredWidth());
                stop();
            } else {
                if (index <= 0) {
                    if (dstInstance <= pointLeft && mDstBmDstRectF.left < 0) { // 进度条决定绘制位置
                        // 截取部分目标图绘制
                        canvas.drawBitmap(mBitmapWaveLineDst, mDstBmSrcRect, mDstBmDstRectF, null);
                    } else if (dstInstance > pointLeft && mDstBmDstRectF.left < 0) {
                        // 进度已超过本段，绘制完整目标图
                        canvas.drawBitmap(mBitmapWaveLineDst, left, 0, null);
                    }
                } else {
                    /**
                     * 后续段：进度进入该段时调整截取区域
                     */
                    LogUtil.w(TAG, "进入右侧了，绘制第2端，dstCount：" + dstInstance + "，left：" + left);
                    final boolean isNeedSubDst = pointLeft > getMeasuredWidth() && dstInstance >= left; // left<dstCount
                    if (isNeedSubDst) {
                        mDstBmSrcRect.right = (int) (mDstBmSrcRect.left + (dstInstance - left));
                        mDstBmDstRectF.left = left;
                        mDstBmDstRectF.right = mDstBmDstRectF.left + mDstBmSrcRect.width();
                    }
                }
            }
            left += mSrcBitmapWidth;
            index++;
        }
        // A zero speed means paused or stopped: nothing moves and no next tick is scheduled, so
        // the redraw loop ends here.
        if (speed != 0) {
            /**
             * 源图向左移动
             */
            offset = offset - Math.abs(speed);
            /**
             * 目标图截取宽度按两倍速度增长
             */
            dstOffset = dstOffset + Math.abs(speed) * 2;
            /**
             * 播放进度位置
             */
            dstInstance = dstInstance + Math.abs(speed);

            long drawCost = 0;
            // An oldTimemillis of 0 marks the first moving frame, which only records a timestamp.
            // Later frames take the gap since the previous frame and subtract the last postDelayed
            // wait to get the draw time, clamped at 0. A 50 ms gap after a 35 ms wait gives 15 ms,
            // so the next tick is posted after 20 ms.
            if (oldTimemillis != 0) {
                long currentThreadTimemillis = SystemClock.elapsedRealtime();
                long currentPlayTimemillis = currentThreadTimemillis - oldTimemillis;
                drawCost = Math.max(currentPlayTimemillis - mPostDelayTimemillis, 0);
                curTimemillis = curTimemillis + currentPlayTimemillis;
                oldTimemillis = currentThreadTimemillis;
                /**
                 * 两帧间总耗时包含绘制与 postDelayed 的等待，减去等待即为绘制耗时
                 */
                LogUtil.w(TAG, "onDraw totalCost(draw+postDealy总耗时): " + currentPlayTimemillis + "ms，drawCost(draw耗时)：" + drawCost + "ms");
            } else {
                oldTimemillis = SystemClock.elapsedRealtime();
            }

            final long postTime = SystemClock.elapsedRealtime();
            // The delay never goes below 0, so a draw slower than INTERVAL gets its next tick
            // posted at once.
            mWorkHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    long curTime = SystemClock.elapsedRealtime();
                    // The real wait is recorded on the worker thread so the next onDraw can
                    // separate queue delay from draw time.
                    AudioPlayWaveViewV2.this.mPostDelayTimemillis = curTime - postTime;
                    LogUtil.e("qsbk.audio", "postDelayed  postInvalidate cost: " + (curTime - postTime));
                    postInvalidate();
                }
            }, Math.max(INTERVAL - drawCost, 0));
        }
    }

    /**
     * Timestamp of the previous moving frame; 0 until the first one.
     */
    long oldTimemillis;

    /**
     * 设置移动速度，原速度记入 oldSpeed
     */
    public AudioPlayWaveViewV2 setSpeed(float speed) {
        // oldSpeed only moves when the value actually changes, so setting the same speed twice
        // keeps the earlier value for resume().
        if (speed != this.speed) {
            oldSpeed = this.speed;
            this.speed = speed;
        }
        return this;
    }


    /**
     * 暂停前的速度，用于恢复
     */
    private float oldSpeed;

    public AudioPlayWaveViewV2 start() {
        // This needs both setTotalTimemillis and a measured view. Without them, computeSpeed
        // returns the current speed, which is 0 when idle, and the frame posted below schedules
        // nothing.
        speed = computeSpeed(totalTimemillis);
        start = SystemClock.elapsedRealtime();
        // pause() writes speed directly rather than through setSpeed, so this value is what
        // resume() brings back.
        oldSpeed = speed;
        postInvalidate();
        return this;
    }

    public AudioPlayWaveViewV2 pause() {
        // With speed 0, the redraw below schedules no further tick, which freezes the wave at its
        // current position.
        speed = 0f;
        postInvalidate();
        return this;
    }

    public AudioPlayWaveViewV2 resume() {
        speed = oldSpeed; // 恢复暂停前的速度
        postInvalidate();
        return this;
    }

    public AudioPlayWaveViewV2 stop() {
        // Also reached from onDraw when progress hits the width. reset() uses invalidate(), so
        // stop() has to run on the UI thread.
        reset();
        long endTime = SystemClock.elapsedRealtime();
        LogUtil.e(TAG, "stop cost(stop距离start)耗时:" + (endTime - start) + "ms, " +
                "绘制次数count:" + count + ", 当前时间curTimemillis:" + curTimemillis);
        return this;
    }

    /**
     * 重置 播放状态
     */
    private AudioPlayWaveViewV2 reset() {
        speed = 0f;
        offset = 0;
        /**
         * 目标图进度重置
         */
        dstOffset = 0;
        dstInstance = 0;
        // Queued ticks are cleared before the redraw so the old loop cannot advance the rewound
        // state.
        mWorkHandler.removeCallbacksAndMessages(null);
        invalidate(); // 重绘初始帧
        return this;
    }


    private float computeSpeed(long totalTimemillis) {
        // With no duration or no measured width yet, the speed is returned unchanged.
        if (totalTimemillis > 0 && getMeasuredWidth() > 0) {
            // Example: 7000 ms / 35 = 200 frames; a 400 px wide view gives 2 px per frame.
            // Durations under 35 ms count as 1 frame.
            long count = Math.max(totalTimemillis / INTERVAL, 1); // 总帧数
            speed = getMeasuredWidth() / (count * 1.0f); // 每帧移动距离
            String totalTimeLog = "totalTimemillis:" + totalTimemillis;
            String countLog = ",count:" + count;
            String widthLog = ",getMeasuredWidth:" + getMeasuredWidth();
            String speedLog = ",speed:" + speed;
            LogUtil.e(TAG, "[computeSpeed]" + totalTimeLog + ",INTERVAL:" + INTERVAL + countLog + widthLog + speedLog);
        }
        return speed;
    }

    /**
     * 语音总时长
     *
     * @param totalTimemillis 总时长
     */
    public AudioPlayWaveViewV2 setTotalTimemillis(long totalTimemillis) {
        this.totalTimemillis = totalTimemillis;
        // Negative durations clamp to 0, which computeSpeed treats as unknown, leaving the speed
        // as it was.
        if (this.totalTimemillis < 0) {
            this.totalTimemillis = 0;
        }
        return this;
    }


    /**
     * Handy class for starting a new thread that has a looper. The looper can then be
     * used to create handlers and run loops on this instance.
     */
    static class WorkThread extends HandlerThread {

        /**
         * Only passes through to HandlerThread; the view uses the name-only form to label its
         * frame-tick thread.
         */
        public WorkThread(String name) {
            super(name);
        }

        public WorkThread(String name, int priority) {
            super(name, priority);
        }
    }


}
