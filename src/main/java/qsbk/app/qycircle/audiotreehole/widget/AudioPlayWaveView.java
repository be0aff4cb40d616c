/*
 * Draws a scrolling bar waveform and drives a playback clock from an RxJava interval timer,
 * reporting start, pause, restart, progress and completion to an optional listener. onSizeChanged
 * seeds two height lists from a fixed fraction table. The first draw lays the bars out left to
 * right; after that, each draw anchors the newest height at the right edge, shifts older ones
 * left, and colours bars left of the played fraction with the finished paint. Each tick, delivered
 * on the main thread, advances currentTimemillis by the tick interval and appends one height;
 * start, resume and seekTo dispose any running subscription before subscribing again.
 */
package qsbk.app.qycircle.audiotreehole.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.os.MessageQueue;
import android.util.AttributeSet;
import android.view.View;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import qsbk.app.business.skin.SkinUpdateListener;

/**
 * 音频播放控件
 * <p>
 * 使用Rx定时刷新，订阅和取消订阅抽离成方法
 */
public final class AudioPlayWaveView extends View implements Consumer<Long>, SkinUpdateListener {
    private static final boolean init_view = true;
    /**
     * Fractions of the line view height, cycled by getLine with i % lines.length over its 54
     * entries.
     */
    private static float[] lines = new float[] {
            0.2f, 0.5f, 0.4f, 0.3f, 0.2f, 0.1f, 0.1f, 0.1f, 0.1f, 0.2f, 0.3f, 0.4f,
            0.5f, 0.3f, 0.2f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.3f,
            0.3f, 0.4f, 0.4f, 0.5f, 0.5f, 0.5f, 0.3f, 0.3f, 0.3f, 0.1f, 0.1f, 0.1f,
            0.1f, 0.1f, 0.2f, 0.3f, 0.1f, 0.1f, 0.1f, 0.3f, 0.5f, 0.3f, 0.1f, 0.1f,
            0.1f, 0.4f, 0.3f, 0.2f, 0.1f, 0.1f
    };

    private final long MIN_TIMEMILLIS = 1000;
    private final long MAX_TIMEMILLIS = 60 * 1000;
    private final long DEFAULT_INTERVAL = 40;
    private final long DEFAULT_INTERVAL_FACTOR = 100;
    private final long MAX_INTERVAL_FACTOR = 5000;
    /**
     * Field initializers run after View's constructor, so getContext() is already available for
     * the dp-to-pixel conversions.
     */
    private final float WAVE_TEXT_SIZE = Utils.dip2px(getContext(), 8);
    private final float WAVE_DEFAULT_WIDTH = Utils.dip2px(getContext(), 1);
    private final float WAVE_DEFAULT_SPACE = Utils.dip2px(getContext(), 2);
    private final int WAVE_DEFAULT_COLOR_INT = 0xFFD8D8D8;
    private final int WAVE_DEFAULT_COLOR_INT_NIGHT = 0x0FFFFFFF;
    private final int WAVE_FINISHED_COLOR_INT = 0xFFFFDF33;
    private final float LINE_VIEW_DEFAULT_HEIGHT = Utils.dip2px(getContext(), 20);

    private OnSoundWaveViewProgressListener mOnSoundWaveViewProgressListener;
    private Disposable mStartDispose;
    private Disposable mResumeDispose;

    private Paint mXLinePaint, mWaveDefaultPaint, mWaveFinishedPaint;
    private final float LINE_TEXT_SIZE = Utils.dip2px(getContext(), 0.5f);
    private final int X_LINE_DEFAULT_INTERVAL = 0xffe6e6e6;
    private int mXlineColor = X_LINE_DEFAULT_INTERVAL;
    private float xLineSize = LINE_TEXT_SIZE;
    private float mWaveWidth;
    private float mWaveSpace;
    private int mWaveDefaultColor;
    private int mWaveFinishedColor;
    /**
     * Half of this value is added to halfH, moving the wave's centre line downward.
     */
    private int bottomLine;
    // 当前x值
    private float curX = 0;
    private float mWidth, mHeight;
    /**
     * Despite its name, halfW is set to the full width and serves as the right edge where the
     * newest bar is drawn.
     */
    private float halfW, halfH;
    // 第一波线的高度
    private List<Integer> startWaveLines = new ArrayList<Integer>();
    // 第二波线的高度
    private ArrayList<Integer> secWaveLines = new ArrayList<>();
    /**
     * Captured on the first scrolling draw and then kept, so the number of drawn columns stays
     * fixed after startWaveLines is cleared.
     */
    private int startSize = 0;

    private Observable<Long> mTimerObservable;
    /**
     * Tick period in ms, and also the amount added to currentTimemillis per tick, so the clock
     * counts ticks rather than measuring elapsed time.
     */
    private long invalidate_interval = DEFAULT_INTERVAL;
    /**
     * Until setTotalTimemillis is called, completion is never reached and the played fraction
     * stays near 0.
     */
    private long totalTimemillis = Long.MAX_VALUE;
    private long currentTimemillis = 0;

    public AudioPlayWaveView(Context context) {
        this(context, null);
    }

    public AudioPlayWaveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AudioPlayWaveView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mWaveWidth = WAVE_DEFAULT_WIDTH;
        mWaveSpace = WAVE_DEFAULT_SPACE;
        mWaveDefaultColor = WAVE_DEFAULT_COLOR_INT;
        mWaveFinishedColor = WAVE_FINISHED_COLOR_INT;
        init(context);
    }

    /**
     * Only the unplayed colour follows the skin; the finished colour stays the same in both skins.
     */
    @Override public void updateSkin() {
        mWaveDefaultColor = WAVE_DEFAULT_COLOR_INT;
        mWaveDefaultPaint.setColor(mWaveDefaultColor);
        invalidate();
    }

    @Override public void updateNightSkin() {
        mWaveDefaultColor = WAVE_DEFAULT_COLOR_INT_NIGHT;
        mWaveDefaultPaint.setColor(mWaveDefaultColor);
        invalidate();
    }

    private void init(Context context) {
        if (init_view) {
            mXLinePaint = new Paint();
            mXLinePaint.setColor(mXlineColor);
            mXLinePaint.setAntiAlias(true);
            mXLinePaint.setStrokeWidth(xLineSize);
            mXLinePaint.setDither(true);
        }

        mWaveDefaultPaint = new Paint();
        mWaveDefaultPaint.setColor(mWaveDefaultColor);
        mWaveDefaultPaint.setAntiAlias(true);
        mWaveDefaultPaint.setStrokeWidth(mWaveWidth);
        mWaveDefaultPaint.setStrokeCap(Paint.Cap.ROUND);
        mWaveDefaultPaint.setTextSize(Utils.dip2px(getContext(), WAVE_TEXT_SIZE));
        mWaveDefaultPaint.setTextAlign(Paint.Align.RIGHT);
        mWaveDefaultPaint.setDither(true);

        mWaveFinishedPaint = new Paint();
        mWaveFinishedPaint.setColor(mWaveFinishedColor);
        mWaveFinishedPaint.setAntiAlias(true);
        mWaveFinishedPaint.setStrokeWidth(mWaveWidth);
        mWaveFinishedPaint.setStrokeCap(Paint.Cap.ROUND);
        mWaveFinishedPaint.setTextSize(Utils.dip2px(getContext(), WAVE_TEXT_SIZE));
        mWaveFinishedPaint.setTextAlign(Paint.Align.RIGHT);
        mWaveFinishedPaint.setDither(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // curX reaches halfW after the first layout pass, or immediately after
        // setCurrentTimemillis, and is clamped so every later draw takes this scrolling branch.
        if (curX >= halfW) {
            curX = halfW;
            if (startSize == 0) {
                startSize = startWaveLines.size();
            }
            // Example: total 10000 and current 2500 give 0.25; with a width of 400 px, bars at x <
            // 100 use the finished paint.
            double progress =
                    currentTimemillis <= 0 ? 0 : currentTimemillis * 1.0f / totalTimemillis;
            for (int i = 0; i < startSize; i++) {
                float x = halfW - i * (mWaveWidth + mWaveSpace);
                // secWaveLines has the newest height first, so column i, counted leftward from the
                // right edge, shows the i-th most recent bar; missing entries draw as zero height.
                int lineHeight = secWaveLines.size() > i ? secWaveLines.get(i) : 0;
                // 超出左边界的波线不绘制
                if ((x - mWaveSpace) < 0) {
                    continue;
                }
                if (x >= (halfW * progress)) {
                    canvas.drawLine(x, halfH, x, halfH - lineHeight, mWaveDefaultPaint);
                    canvas.drawLine(x, halfH, x, halfH + lineHeight, mWaveDefaultPaint);
                } else {
                    canvas.drawLine(x, halfH, x, halfH - lineHeight, mWaveFinishedPaint);
                    canvas.drawLine(x, halfH, x, halfH + lineHeight, mWaveFinishedPaint);
                }
            }
            // Heights appended by invalidateLine are only needed by the first pass, so they are
            // dropped after each scrolling draw.
            startWaveLines.clear();
        } else {
            int ms = startWaveLines.size();
            for (int i = 0; i < ms; i++) {
                float x = i * (mWaveWidth + mWaveSpace);
                int lineHeight = startWaveLines.get(i);
                canvas.drawLine(x, halfH, x, halfH - lineHeight, mWaveDefaultPaint);
                canvas.drawLine(x, halfH, x, halfH + lineHeight, mWaveDefaultPaint);
            }

            // size in onSizeChanged is width / step + 1, so ms × step is at least the width and
            // the next draw switches to the scrolling branch.
            curX = ms * (mWaveWidth + mWaveSpace);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        mWidth = w;
        mHeight = h;
        halfW = (mWidth);
        // Each bar is drawn from halfH both up and down by its height, so a fraction of 0.5 spans
        // the whole line view height.
        halfH = (mHeight) / 2f + bottomLine / 2;
        // One bar per step of width plus spacing, plus one; for example, 300 px with a 3 px step
        // gives 101 bars.
        int size = (int) ((getMeasuredWidth() / (mWaveWidth + mWaveSpace)) + 1);
        List<Integer> lineHeights = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            lineHeights.add(getLine(i));
        }
        initLines(lineHeights);
    }

    @Override protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Disposing the timer here stops ticks from updating a view that is no longer attached.
        reset();
    }

    @Override public void onStartTemporaryDetach() {
        super.onStartTemporaryDetach();
    }

    /**
     * 设置停止点控件
     */
    public void setTotalTimemillis(long totalTimemillis) {
        this.totalTimemillis = totalTimemillis;
    }

    /**
     * 计算出刷新频率
     */
    @Deprecated private long computeIntervalTimemillis(long totalTimemillis,
            long defaultInterval) {
        // Clamps total / 100 between defaultInterval and 5000. For example, 60000 gives 600, while
        // 2000 gives 20, which is raised to 40.
        return Math.min(Math.max(defaultInterval, totalTimemillis / DEFAULT_INTERVAL_FACTOR),
                MAX_INTERVAL_FACTOR);
    }

    public void start() {
        // Any earlier subscription is disposed first so that ticks from two timers never add up.
        clearTimerObservable();
        // Observable.interval is cold, so each subscribe begins a fresh tick sequence; observeOn
        // moves accept onto the main thread.
        mStartDispose = getTimerObservable(invalidate_interval)
                .observeOn(AndroidSchedulers.mainThread()).doOnSubscribe(new Consumer<Disposable>() {
                    @Override public void accept(Disposable disposable) throws Exception {
                        if (mOnSoundWaveViewProgressListener != null) {
                            mOnSoundWaveViewProgressListener.onStart();
                        }
                    }
                }).subscribe(this);
    }

    public void pause() {
        if (mOnSoundWaveViewProgressListener != null) {
            // currentTimemillis is kept, so a later resume continues counting from this point.
            mOnSoundWaveViewProgressListener.onPause(currentTimemillis);
        }
        clearTimerObservable();
    }

    public void resume() {
        clearTimerObservable();
        mResumeDispose = getTimerObservable(invalidate_interval)
                .observeOn(AndroidSchedulers.mainThread()).doOnSubscribe(new Consumer<Disposable>() {
                    @Override public void accept(Disposable disposable) throws Exception {
                        if (mOnSoundWaveViewProgressListener != null) {
                            mOnSoundWaveViewProgressListener.onRestart(currentTimemillis);
                        }
                    }
                }).subscribe(this);
    }

    /**
     * 设置当前控件的进度
     */
    public void setCurrentTimemillis(long currentTimemillis) {
        this.currentTimemillis = currentTimemillis;
        // Forcing curX to the right edge makes the next draw use the scrolling branch, which shows
        // the played fraction.
        this.curX = halfW;
        // Looper.myQueue needs a Looper on the calling thread. The redraw waits until that queue
        // is idle, and returning false removes the handler after it runs once.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override public boolean queueIdle() {
                invalidate();
                return false;
            }
        });
    }

    /**
     * 设置播放条的播放位置
     */
    public void seekTo(long currentTimemillis) {
        clearTimerObservable();
        // The new time is set before subscribing, so onRestart in doOnSubscribe reports the seek
        // target.
        this.currentTimemillis = currentTimemillis;
        mResumeDispose = getTimerObservable(invalidate_interval)
                .observeOn(AndroidSchedulers.mainThread()).doOnSubscribe(new Consumer<Disposable>() {
                    @Override public void accept(Disposable disposable) throws Exception {
                        if (mOnSoundWaveViewProgressListener != null) {
                            mOnSoundWaveViewProgressListener.onRestart(AudioPlayWaveView.this.currentTimemillis);
                        }
                    }
                }).subscribe(this);
    }

    public void stop() {
        // stop rewinds the height index but keeps currentTimemillis, whereas reset also zeroes the
        // time.
        mLineIndex = 0;
        clearTimerObservable();
        invalidate();
    }

    public void release() {
        reset();
    }

    public void reset() {
        mLineIndex = 0;
        currentTimemillis = 0;
        clearTimerObservable();
        invalidate();
    }

    private void clearTimerObservable() {
        if (mStartDispose != null && !mStartDispose.isDisposed()) {
            mStartDispose.dispose();
        }

        if (mResumeDispose != null && !mResumeDispose.isDisposed()) {
            mResumeDispose.dispose();
        }
    }

    private void initLines(List<Integer> lineHeights) {
        for (int i = 0; i < lineHeights.size(); i++) {
            Integer height = lineHeights.get(i);
            // Inserting at index 0 stores secWaveLines newest-first, while startWaveLines keeps
            // the original order for the left-to-right first pass.
            secWaveLines.add(0, height);

            startWaveLines.add(height);
        }
    }

    private void invalidateLine(int lineHeight) {
        secWaveLines.add(0, lineHeight);
        startWaveLines.add(lineHeight);
        // postInvalidate also works when called off the UI thread.
        postInvalidate();
    }

    private float getLineViewHeight() {
        return Math.max(LINE_VIEW_DEFAULT_HEIGHT, getMeasuredHeight());
    }

    /**
     * 随机设置波段高度
     */
    @Deprecated
    private int randamLineHeight(){
        // The result ranges from lowerBound to upperBound + lowerBound - 1; nextInt requires
        // upperBound to be positive.
        int upperBound = (int) ((getLineViewHeight()/2f - (int) Utils.dip2px(getContext(), 10)));
        int lowerBound = (int) Utils.dip2px(getContext(), 2);
        return new Random().nextInt(upperBound) + lowerBound;
    }

    private int getLine(int i) {
        // Example: i = 55 wraps to index 1 with fraction 0.5, so a 100 px view gives 50 px; the
        // height never uses less than the 20 dp minimum.
        return (int) (lines[i % lines.length] * getLineViewHeight());
    }

    private Observable<Long> getTimerObservable(long interval) {
        // The observable is created once, so the interval passed on later calls has no effect.
        if (mTimerObservable == null) {
            mTimerObservable = Observable.interval(interval, TimeUnit.MILLISECONDS);
        }
        return mTimerObservable;
    }

    public AudioPlayWaveView setOnSoundWaveViewProgressListener(
            OnSoundWaveViewProgressListener onSoundWaveViewProgressListener) {
        this.mOnSoundWaveViewProgressListener = onSoundWaveViewProgressListener;
        return this;
    }

    private int mLineIndex = 0;

    @Override
    public void accept(Long aLong) throws Exception {
        currentTimemillis += invalidate_interval;
        if (currentTimemillis >= totalTimemillis) {
            Utils.logi(this, "播放时间到，totalTimemillis：" + totalTimemillis
                    + "，currentTimemillis：" + currentTimemillis);
            // Time is clamped to the total. stop() runs only inside the listener check, so without
            // a listener the timer keeps ticking and each tick returns here.
            currentTimemillis = totalTimemillis;
            if (mOnSoundWaveViewProgressListener != null) {
                mOnSoundWaveViewProgressListener.onCompleted(currentTimemillis, currentTimemillis);
                stop();
            }
            return;
        }
        invalidateLine(getLine(mLineIndex));
        mLineIndex++;

        if (mOnSoundWaveViewProgressListener != null) {
            // The first argument is the remaining time, floored at 0; for example, total 5000 and
            // current 1200 report 3800.
            mOnSoundWaveViewProgressListener.onProgress(Math.max(totalTimemillis - currentTimemillis, 0), totalTimemillis);
        }
    }

    public interface OnSoundWaveViewProgressListener {
        /**
         * 播放进度
         */
        void onProgress(long currentTimemillis, long totalTimemillis);

        /**
         * 播放结束
         */
        void onCompleted(long currentTimemillis, long totalTimemillis);

        /**
         * 开始播放
         */
        void onStart();

        /**
         * 暂停播放
         */
        void onPause(long currentTimemillis);

        /**
         * 恢复播放
         */
        void onRestart(long currentTimemillis);
    }

    /**
     * No-op implementation, so callers can override only the callbacks they need.
     */
    public static class DefaultOnSoundWaveViewProgressListener
            implements OnSoundWaveViewProgressListener {
        @Override public void onProgress(long currentTimemillis, long totalTimemillis) {

        }

        @Override public void onCompleted(long currentTimemillis, long totalTimemillis) {

        }

        @Override public void onStart() {

        }

        @Override public void onPause(long currentTimemillis) {

        }

        @Override public void onRestart(long currentTimemillis) {

        }
    }
}
