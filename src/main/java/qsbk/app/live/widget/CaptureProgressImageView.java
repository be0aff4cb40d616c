/*
 * Image view that draws a clockwise ring over its icon to show capture progress. `setProgress`
 * stores a millisecond value and schedules a redraw. `onDraw` sweeps that fraction of 15000 ms
 * from 12 o'clock, and `reset` clears it back to an empty ring.
 */
package qsbk.app.live.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import qsbk.app.core.utils.WindowUtils;
import qsbk.app.live.R;

/**
 * 带环形进度的图标，进度最大值为15000
 */
public class CaptureProgressImageView extends AppCompatImageView {
    //进度条的最大值，单位毫秒
    public static final float PROGRESS_MAX = 15000;
    /**
     * Elapsed milliseconds; values above `PROGRESS_MAX` would sweep past a full circle.
     */
    private int progress = 0;
    private Paint paint;
    private int mWidth;
    private int mHeight;
    private int paintWidth;
    private Handler mHandler;

    public CaptureProgressImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public CaptureProgressImageView(Context context) {
        this(context, null);
        init();
    }

    public CaptureProgressImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        init();
    }

    private void init() {
        mHandler = new Handler();
        paint = new Paint();
        paint.setColor(0xb3fddb2e);
        // The ring is 5 dp thick.
        paintWidth = WindowUtils.dp2Px(5);
        paint.setStrokeWidth(paintWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        setImageResource(R.drawable.exe_capture_icon);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mWidth = getMeasuredWidth();
        mHeight = getMeasuredHeight();
    }


    /**
     * Uses `postInvalidate`, so it can be called from a non-UI thread.
     */
    public void setProgress(int mProcess) {
        this.progress = mProcess;
        postInvalidate();
    }

    public void reset(){
        progress = 0;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The oval is inset by half the stroke so the ring stays inside the view. It starts at
        // −90° (top), and 7500 ms sweeps 7500×360/15000 = 180°.
        canvas.drawArc(new RectF(paintWidth/2,paintWidth/2,
                        getWidth()-paintWidth/2,
                        getHeight()-paintWidth/2),
                -90, progress*360.0F/PROGRESS_MAX, false, paint);
    }

    private void initIfNeed() {
    }
}
