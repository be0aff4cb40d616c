/*
 * Shows a short-lived volume bar that animates from the previous level to a new one and then fades
 * out. Callers pass the level through setVolume, which shows the view, cancels any running fade
 * and posts refreshRunnable and hideRunnable. refreshRunnable works out the bar widths and
 * redraws, then after 300 ms sets the moving edge to the final width. hideRunnable fades alpha to
 * zero over one second and sets the view GONE when the fade ends, while draw paints two filled
 * rounded rects in an order picked by the direction.
 */
package qsbk.app.core.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;
import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;

import qsbk.app.core.R;

public class VolumeControllerView extends AppCompatSeekBar {

    private int maxVolume;
    private int currentVolume;

    private int foregroundColor = Color.WHITE;
    private int backgroundColor = Color.GRAY;

    private Paint foregroundPaint = new Paint();
    private Paint backgroundPaint = new Paint();

    private Animator mHideAnim;

    /**
     * View width in pixels, read once on the first refresh and reused afterwards, so later size
     * changes are not picked up.
     */
    private int width;
    /**
     * currentForeWidth is drawn when direction is 1 and currentBackWidth otherwise; after each 300
     * ms step both equal finalWidth, which becomes the start point for the next change.
     */
    private int currentForeWidth;
    private int currentBackWidth;
    private int finalWidth;
    /**
     * 1 means the volume is rising; any other value takes the falling path.
     */
    private int direction;

    public VolumeControllerView(Context context) {
        this(context, null);
    }

    public VolumeControllerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VolumeControllerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Reads the two colours from the VolumeControllerView styleable; the field initialisers,
        // white and gray, are used when an attribute is absent.
        TypedArray t = context.getTheme().obtainStyledAttributes(attrs, R.styleable.VolumeControllerView, defStyleAttr, 0);
        foregroundColor = t.getColor(R.styleable.VolumeControllerView_firstColor, foregroundColor);
        backgroundColor = t.getColor(R.styleable.VolumeControllerView_secondColor, backgroundColor);
        t.recycle();

        foregroundPaint.setColor(foregroundColor);
        foregroundPaint.setStyle(Paint.Style.FILL);

        backgroundPaint.setColor(backgroundColor);
        backgroundPaint.setStyle(Paint.Style.FILL);

        // Stays hidden until the first setVolume call.
        setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(this, View.GONE);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // Rising: gray up to finalWidth, then white on top up to currentForeWidth, so the gained
        // span shows gray until the 300 ms step. Falling: white up to finalWidth, then the gray
        // rect up to currentBackWidth is drawn over it.
        if (direction == 1) {
            canvas.drawRoundRect(new RectF(0f, 0f, finalWidth, getHeight()), 2, 2, backgroundPaint);
            canvas.drawRoundRect(new RectF(0f, 0f, currentForeWidth, getHeight()), 2, 2, foregroundPaint);
        } else {
            canvas.drawRoundRect(new RectF(0f, 0f, finalWidth, getHeight()), 2, 2, foregroundPaint);
            canvas.drawRoundRect(new RectF(0f, 0f, currentBackWidth, getHeight()), 2, 2, backgroundPaint);
        }
    }

    private void setVolumeWidth() {
        // Only the first call sets starting widths; for volume 5 of 10 on a 200 px bar, rising
        // starts at (5-1)/10*200 = 80 and falling at (5+1)/10*200 = 120, with the level clamped to
        // 0 and maxVolume, while finalWidth is 5/10*200 = 100. Later calls start from the widths
        // the previous 300 ms step left.
        if (width == 0) {
            width = getWidth();
            if (direction == 1) {
                //代表音量在加
                currentForeWidth = direction == 1 ? (int) ((float) ((currentVolume - 1) >= 0 ? (currentVolume - 1) : 0) / maxVolume * width) : 0;
            } else {
                currentBackWidth = direction == 1 ? 0 : (int) ((float) ((currentVolume + 1) <= maxVolume ? (currentVolume + 1) : maxVolume) / maxVolume * width);
            }
        }
        finalWidth = (int) ((float) currentVolume / maxVolume * width);
    }

    public void setVolume(int currentVolume, int maxVolume, int direction) {
        // 先设置可见，再对该view进行view操作
        setVisibility(VISIBLE);
        VdsAgent.onSetViewVisibility(this, VISIBLE);
        this.currentVolume = currentVolume;
        this.maxVolume = maxVolume;
        this.direction = direction;
        // Listeners are removed before cancel because cancel also fires onAnimationEnd, and the
        // old listener would then hide the view that is being shown again.
        if (mHideAnim != null) {
            mHideAnim.removeAllListeners();
            mHideAnim.cancel();
        }
        // A cancelled fade leaves alpha partway down, so it is reset to fully opaque.
        setAlpha(1.0f);
        // Dropping pending runnables restarts the one-second hide countdown on every call.
        removeCallbacks(refreshRunnable);
        removeCallbacks(hideRunnable);
        post(refreshRunnable);
        postDelayed(hideRunnable, 1000);
    }

    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            if (mHideAnim == null) {
                mHideAnim = ObjectAnimator.ofFloat(VolumeControllerView.this, View.ALPHA, 1.0f, 0.0f);
                mHideAnim.setDuration(1000);
            }

            // A new end listener is added on each run; setVolume clears all of them before the
            // next fade can start.
            mHideAnim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    VolumeControllerView.this.setVisibility(GONE);
                    VdsAgent.onSetViewVisibility(VolumeControllerView.this, GONE);
                }
            });
            mHideAnim.start();
        }
    };

    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            setVolumeWidth();
            postInvalidate();
            // 300ms 后把两条进度都定到最终宽度
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    currentForeWidth = currentBackWidth = finalWidth;
                    postInvalidate();
                }
            }, 300);
        }
    };
}
