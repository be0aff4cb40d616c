/*
 * Plays back a received gift doodle: setGiftPoints loads gift images and starts an int animator
 * that reveals the points one by one into mDrawingPoints, and onDraw paints each revealed point's
 * bitmap with a pop-in scale. Point coordinates are rescaled from the sender's canvas width to
 * this view's width, which onLayout records. The bitmap cache, the point lists and the listener
 * are shared between the animator callbacks, the image callbacks and onDraw. Bitmaps are recycled
 * on detach.
 */
package qsbk.app.live.widget.doodle;

import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.facebook.imagepipeline.common.Priority;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import qsbk.app.core.model.GiftData;
import qsbk.app.core.net.UrlConstants;
import qsbk.app.core.provider.ImageProvider;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.ConfigInfoUtil;
import qsbk.app.core.utils.WindowUtils;
import qsbk.app.core.utils.blur.ImageUtils;
import qsbk.app.live.R;

public class GiftDoodleAnimationView extends View {
	/**
	 * Keyed by gift id; a null value marks a download in progress, and onDraw then draws
	 * mDefaultBitmap.
	 */
	private Map<Long, Bitmap> mGiftBitmapCache = new HashMap<>();
	private Bitmap mDefaultBitmap;

	private int mShowSize = WindowUtils.dp2Px(40);
	private float mHalfShowSize = mShowSize / 2;
	private List<GiftDoodlePoint> mPoints = new ArrayList<>(); // 礼物点
	private List<GiftDoodlePoint> mDrawingPoints = new ArrayList<>();
	private int mDoodleWidth;
	private int mDoodleHeight;
	private int mTargetWidth;
	private int mTargetHeight;

	/**
	 * 480 ms pop-in per point; onDraw keeps invalidating while any point is younger than this.
	 */
	private int mPointRenderTime = 6 * 80; // 变大变小缩放阶段，动画时长
	private int mPointIntervalTime = 10 * 8; // 每个点时间间隔
	private Matrix mMatrix = new Matrix();
	/**
	 * Never started; onDraw only seeks it to a point's age to read a scale that rises from 0 past
	 * 1.2 and settles at 1.0.
	 */
	private ValueAnimator mScaleAnimator = ValueAnimator.ofFloat(0, 1.2f, 1.0f).setDuration(mPointRenderTime);

	private AnimatorListenerAdapter mListener;

	public GiftDoodleAnimationView(Context context) {
		super(context);
	}

	public GiftDoodleAnimationView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GiftDoodleAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public GiftDoodleAnimationView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	/**
	 * targetWidth is the sender's canvas width; only the width is used for scaling, so the aspect
	 * ratio is kept.
	 */
	public void setGiftPoints(List<GiftDoodlePoint> points, int targetWidth, int targetHeight) {
		mPoints.clear();
		mDrawingPoints.clear();
		mGiftBitmapCache.clear();
		int size = points != null ? points.size() : 0;
		if (size > 0) {
			mTargetWidth = targetWidth;
			mTargetHeight = targetHeight;
			mPoints.addAll(points);

			if (mDefaultBitmap == null || mDefaultBitmap.isRecycled()) {
				mDefaultBitmap = ImageUtils.decodeRequestSizeBitmap(getResources(),
						R.drawable.live_gift_default, mShowSize, mShowSize);
			}

			for (GiftDoodlePoint point : points) {
				GiftData giftData = ConfigInfoUtil.instance().getGiftDataById(point.g);
				if (giftData != null && !mGiftBitmapCache.containsKey(giftData.getId())) {
					if (UrlConstants.isValidUrl(giftData.ig)) {
						// The null placeholder stops a second request for the same gift before the
						// first one finishes.
						mGiftBitmapCache.put(point.g, null);
						ImageRequest imageRequest = ImageRequestBuilder
								.newBuilderWithSource(Uri.parse(giftData.ig))
								.setRequestPriority(Priority.HIGH)
								.build();
						AppUtils.getInstance().getImageProvider().getCacheBitmap(AppUtils.getInstance().getAppContext(), imageRequest,
								new ImageProvider.BitmapCallback() {
									@Override
									public void call(Bitmap bitmap) {
										mGiftBitmapCache.put(point.g, bitmap);
									}
									@Override
									public void fail() {
									}
								});
					}
				}
			}
			// One interval per point, e.g. 10 points give an 800 ms run after an 80 ms start
			// delay.
			final long totalDelay = size * mPointIntervalTime;
			ValueAnimator animator = ValueAnimator.ofInt(0, size);
			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					// The int animator can skip values on slow frames, so every point up to the
					// animated index is added in one update.
					int index = (int) animation.getAnimatedValue();
					// The animated value reaches size at the end, so the clamp keeps the index
					// inside mPoints.
					int end = Math.min(index + 1, mPoints.size());
					if (mDrawingPoints.size() < end) {
						long t = now();
						while (mDrawingPoints.size() < end) {
							GiftDoodlePoint point = mPoints.get(mDrawingPoints.size());
							// Every point added in the same update shares one start time, so their
							// pop-ins run together.
							point.t = t;
							mDrawingPoints.add(point);
						}
						invalidate();
					}
					if (index >= mPoints.size()) {
						// Once every point is revealed, mPoints is emptied; mDrawingPoints still
						// holds them for drawing.
						mPoints.clear();
					}
				}
			});
			if (mListener != null) {
				animator.addListener(mListener);
			}

			animator.setStartDelay(mPointIntervalTime);
			animator.setInterpolator(new LinearInterpolator());
			animator.setDuration(totalDelay);
			animator.start();
		}
		else {
			if (mListener != null) {
				// With nothing to play, the listener is ended at once with a null animator, so it
				// must accept null.
				mListener.onAnimationEnd(null);
			}
			invalidate();
		}
	}

	public void setAnimationListener(AnimatorListenerAdapter listener) {
		mListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int size = mDrawingPoints.size();
		if (size == 0) {
			canvas.drawColor(Color.TRANSPARENT);
		}
		else {
			boolean hasOneAnimationRuning = false;
			// Falls back to factor 1 when no target width was given, e.g. target 720 and view 1080
			// give 1.5, so x = 100 is drawn at 150.
			float sw = mTargetWidth <= 0 ? mDoodleWidth : mTargetWidth;
			float factor = mDoodleWidth / sw;
			long current = now();
			for (int i = 0; i < size; i++) {
				GiftDoodlePoint point = mDrawingPoints.get(i);
				long time = current - point.t;
				Bitmap bitmap = mGiftBitmapCache.get(point.g);
				if (bitmap == null || bitmap.isRecycled()) {
					bitmap = mDefaultBitmap;
				}
				if (bitmap != null && !bitmap.isRecycled()) {
					float x = point.x * factor;
					float y = point.y * factor;

					// Fits the bitmap to mShowSize, e.g. a 240 px bitmap and a 120 px show size
					// give 0.5.
					float scaleX = mShowSize / (float) bitmap.getWidth();

					if (time < mPointRenderTime) {
						// 变大变小缩放算法
						mScaleAnimator.setCurrentPlayTime(time);
						scaleX *= (float)mScaleAnimator.getAnimatedValue();
					}

					// The bitmap is first centred on (x, y) at its natural size; scaling about (x,
					// y) then keeps it centred.
					float left = x - bitmap.getWidth() / 2f;
					float top = y - bitmap.getHeight() / 2f;
					mMatrix.reset();
					mMatrix.preTranslate(left, top);
					mMatrix.postScale(scaleX, scaleX, x, y);

					canvas.drawBitmap(bitmap, mMatrix, null);
				}
				if (time < mPointRenderTime) {
					hasOneAnimationRuning = true;
				}
			}
			if (hasOneAnimationRuning) {
				// Keeps frames coming only while some point is still popping in; settled points
				// need no redraw.
				invalidate();
			}
		}
	}

	private long now() {
		return SystemClock.uptimeMillis();
	}


	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		// Needed before onDraw can scale points; until the first layout the width is 0.
		mDoodleWidth = getWidth(); // 画板的宽度
		mDoodleHeight = getHeight(); // 画板的高度
	}

	public void clear(boolean isDetach) {
		clearCache(isDetach);
		invalidate();
	}

	/**
	 * Bitmaps are recycled only on detach; a plain clear keeps the cache for the next doodle.
	 */
	private void clearCache(boolean isDetach) {
		if (isDetach) {
			for (Bitmap bitmap : mGiftBitmapCache.values()) {
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
			mGiftBitmapCache.clear();
		}

		mPoints.clear();
		mDrawingPoints.clear();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		clearCache(true);

		if (mDefaultBitmap != null) {
			if (!mDefaultBitmap.isRecycled()) {
				mDefaultBitmap.recycle();
			}
			mDefaultBitmap = null;
		}
	}
}
