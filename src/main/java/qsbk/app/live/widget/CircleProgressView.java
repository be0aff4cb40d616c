/*
 * Draws a ring: a full background circle in one paint, with an arc over it whose sweep is
 * progress's share of 360 degrees. setProgress clamps progress into the min/max range. With
 * rotation enabled, becoming visible starts a runnable that turns the arc's start angle by 5
 * degrees and redraws every 12 ms. The runnable reposts itself until the view is hidden or
 * detached, or progress reaches the maximum. With rotation off, each accepted progress change
 * triggers a redraw instead.
 */
package qsbk.app.live.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import qsbk.app.live.R;

public class CircleProgressView extends View {

	private int mMinProgress = 5;
	private int mMaxProgress = 100;
	private int mCircleColor = Color.WHITE;
	private int mBackgroundColor = Color.GRAY;
	private float mCircleWidth = 12;
	private boolean mRotateEnable = true;

	/**
	 * Set from the default minimum before the constructor reads XML, so an XML minimum only takes
	 * effect once setProgress is called.
	 */
	private long mProgress = mMinProgress;
	private Paint mCirclePaint;
	private Paint mBackgroundPaint;
	private RectF oval = new RectF();
	/**
	 * Android measures angles clockwise from 3 o'clock, so 270 puts the arc's start at 12 o'clock.
	 */
	private float mStartAngle = 270f;
	private Handler mHandler = new Handler();
	private volatile boolean continueRefresh = true;
	private static final int REFRESH_INTERNAL = 12;
	private Runnable mRefreshRunable = new Runnable() {

		@Override
		public void run() {
			setStartAngle();
			postInvalidate();
			if (continueRefresh) {
				// On reaching the maximum this frame still reposts once; the next run sees the
				// cleared flag and stops.
				if (mProgress >= mMaxProgress) {
					continueRefresh = false;
				}
				postDelayed(mRefreshRunable, REFRESH_INTERNAL);
			}
		}
	};

	private void setStartAngle() {
		if (mRotateEnable) {
			// Modulo keeps the angle within 0 to 355; for example 355 + 5 wraps to 0.
			mStartAngle = (mStartAngle + 5) % 360;
		}
	}

	public CircleProgressView(Context context) {
		this(context, null);
	}

	public CircleProgressView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleProgressView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleProgressView, defStyle, 0);
		mMinProgress = a.getInt(R.styleable.CircleProgressView_minProgress, mMinProgress);
		mMaxProgress = a.getInt(R.styleable.CircleProgressView_maxProgress, mMaxProgress);
		mCircleColor = a.getColor(R.styleable.CircleProgressView_circleColor, mCircleColor);
		mBackgroundColor = a.getColor(R.styleable.CircleProgressView_backgroundColor, mBackgroundColor);
		mCircleWidth = a.getDimension(R.styleable.CircleProgressView_circleWidth, mCircleWidth);
		mRotateEnable = a.getBoolean(R.styleable.CircleProgressView_rotateEnable, mRotateEnable);
		a.recycle();

		mCirclePaint = new Paint();
		mCirclePaint.setColor(mCircleColor);
		mCirclePaint.setStrokeWidth(mCircleWidth);
		mCirclePaint.setStyle(Paint.Style.STROKE);
		mCirclePaint.setAntiAlias(true);

		mBackgroundPaint = new Paint();
		mBackgroundPaint.setColor(mBackgroundColor);
		mBackgroundPaint.setStrokeWidth(mCircleWidth);
		mBackgroundPaint.setStyle(Paint.Style.STROKE);
		mBackgroundPaint.setAntiAlias(true);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int centre = getWidth() / 2;
		// Insetting by half the stroke keeps the stroke inside the view: width 100 and stroke 12
		// give centre 50 and radius 44, so the stroke spans 38 to 50. Height is not consulted.
		int radius = (int) (centre - mCircleWidth / 2);
		oval.set(centre - radius, centre - radius, centre + radius, centre + radius);
		canvas.drawCircle(centre, centre, radius, mBackgroundPaint);
		// Sweep uses long integer division: progress 25 of 100 gives 90 degrees, and the starting
		// progress 5 gives 18.
		canvas.drawArc(oval, mStartAngle, 360 * mProgress / mMaxProgress, false, mCirclePaint);
	}

	public synchronized boolean setProgress(long progress) {
		progress = constrain(progress, mMinProgress, mMaxProgress);
		if (progress == mProgress) {
			return false;
		}
		mProgress = progress;
		// With rotation on, the refresh loop already redraws every frame, so only static mode
		// needs a redraw here.
		if (!mRotateEnable) {
			postInvalidate();
		}
		return true;
	}

	public long getProgress() {
		return mProgress;
	}

	public void setMaxProgress(int max) {
		mMaxProgress = max;
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		if (visibility == View.VISIBLE) {
			continueRefresh = true;
			if (mRotateEnable) {
				mHandler.postDelayed(mRefreshRunable, REFRESH_INTERNAL);
			}
		} else {
			continueRefresh = false;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		continueRefresh = false;
	}

	private long constrain(long amount, long low, long high) {
		return amount < low ? low : (amount > high ? high : amount);
	}
}
