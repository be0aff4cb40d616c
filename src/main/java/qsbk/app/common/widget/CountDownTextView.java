/*
 * Circular countdown view that draws a white ring shrinking clockwise from the top and a centred
 * number of seconds. startCountDown posts a task that subtracts 16 ms from countDownTime and
 * reposts itself every 16 ms until the value drops below zero; it then calls the listener and
 * clamps the value to 0. Each tick invalidates, and onDraw derives the arc and the text from
 * countDownTime and totalTime. setCurrent draws a given state without ticking.
 */
package qsbk.app.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import qsbk.app.utils.UIHelper;

public class CountDownTextView extends View {

    String mText = "";
    Paint circleOutPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    RectF outCircleBounds = new RectF();
    Rect textBounds = new Rect();
    Paint mTextPaint = new Paint();
    private static final int COUNT_DOWN_INTERVAL = 16;
    private float ringWidth;
    private int textSize;
    int totalTime = 3000;//总时间
    int countDownTime = totalTime;
    private boolean isCountingDown;
    /**
     * Passing this as current to setCurrent blanks the text, and the sweep is 0 because the value
     * is negative.
     */
    private static final int INVALID_TIME = -2;
    private static final int DEFAULT_COUNT_DOWN_TIME = 3000;
    private static final int THOUNDS_TIME_MILLIS = 1000;
    OnCountDownCompleteListener mOnCountDownListener;

    public CountDownTextView(Context context) {
        super(context);
        init(context);
    }

    public CountDownTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CountDownTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        ringWidth = UIHelper.dip2px(context, 3.0F);
        textSize = UIHelper.dip2px(context, 13.0F);

        circleOutPaint.setColor(Color.WHITE);
        circleOutPaint.setStrokeJoin(Paint.Join.ROUND);
        circleOutPaint.setStyle(Paint.Style.STROKE);
        circleOutPaint.setStrokeWidth(ringWidth);

        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextSize(textSize);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Insets by half the stroke so the ring stays inside the view; for example, a 6 px stroke
        // is inset 3 px on every side.
        outCircleBounds.set(0 + ringWidth / 2, 0 + ringWidth / 2, getMeasuredWidth() - ringWidth / 2, getMeasuredHeight() - ringWidth / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Start angle 270 is the top of the circle, and the positive sweep runs clockwise.
        canvas.drawArc(outCircleBounds, 270, getSweepAngle(), false, circleOutPaint);
        mText = getCountDownText();
        drawCenter(canvas, mTextPaint, mText);
    }

    public float getSweepAngle() {
        //按剩余时间占总时间的比例换算成角度
        if (countDownTime < 0) return 0;
        // For example, 1500 of 3000 ms left gives 180 degrees.
        return countDownTime * 1.0f / totalTime * 360;
    }

    public String getCountDownText() {
        if (countDownTime == INVALID_TIME) return "";
        // Integer division plus one rounds up to whole seconds: 2999 and 2000 show 3, 1999 shows
        // 2, and 0 shows 1.
        int c = countDownTime / THOUNDS_TIME_MILLIS + 1;
        return String.valueOf(c);
    }

    private void drawCenter(Canvas canvas, Paint paint, String str) {
        canvas.getClipBounds(textBounds);
        int cHeight = textBounds.height();
        int cWidth = textBounds.width();
        paint.setTextAlign(Paint.Align.LEFT);
        // textBounds is reused: it held the canvas clip size and now holds the text box, and
        // subtracting its left and bottom offsets centres the glyphs rather than the drawing
        // origin.
        paint.getTextBounds(str, 0, str.length(), textBounds);
        float x = cWidth / 2f - textBounds.width() / 2f - textBounds.left;
        float y = cHeight / 2f + textBounds.height() / 2f - textBounds.bottom;
        canvas.drawText(str, x, y, paint);
    }

    public void startCountDown() {
        startCountDown(DEFAULT_COUNT_DOWN_TIME);
    }

    public void startCountDown(int maxCount) {
        // Cancels a pending tick so that two tasks never decrement the same counter.
        if (isCountingDown) {
            reset();
        }
        totalTime = maxCount;
        countDownTime = totalTime;
        isCountingDown = true;
        // The first tick runs without delay; from 3000 ms, the listener fires on the 188th tick,
        // when the value reaches -8.
        post(countDownTask);
    }

    public void setCurrent(int current, int maxCount) {
        countDownTime = current;
        totalTime = maxCount;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops ticking without calling the listener and refills the ring.
        reset();
        removeCallbacks(countDownTask);
    }

    public void reset() {
        removeCallbacks(countDownTask);
        countDownTime = totalTime;
        isCountingDown = false;
        invalidate();
    }

    Runnable countDownTask = new Runnable() {
        @Override
        public void run() {
            removeCallbacks(this);
            countDownTime -= COUNT_DOWN_INTERVAL;
            if (countDownTime >= 0) {
                postDelayed(countDownTask, COUNT_DOWN_INTERVAL);
            } else {
                if (mOnCountDownListener != null) {
                    mOnCountDownListener.onCountDownComplete();
                }
                isCountingDown = false;
                countDownTime = 0;
            }
            invalidate();
        }
    };

    public void setOnCountDownConpleteListener(OnCountDownCompleteListener listener) {
        mOnCountDownListener = listener;
    }

    public interface OnCountDownCompleteListener {
        void onCountDownComplete();
    }
}
