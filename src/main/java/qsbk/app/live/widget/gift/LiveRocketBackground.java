/*
 * Draws a vertically scrolling, endlessly looping background behind the live rocket effect. On
 * first draw it tiles the rocket image to at least the view height, then draws that tall bitmap
 * twice, one copy stacked on the other. A handler message ticks every 25 ms while the view is
 * visible, moving both copies down and wrapping them. show starts the ticking after a delay; clear
 * stops it, hides the view, resets the offsets and frees the bitmap so the next draw rebuilds it.
 */
package qsbk.app.live.widget.gift;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import qsbk.app.core.utils.WindowUtils;
import qsbk.app.live.R;

/**
 * 用于直播火箭的背景，实现背景循环滚动
 */
public class LiveRocketBackground extends ImageView {

	/**
	 * Height of the tiled bitmap once scaled to the view width, which is the distance the two
	 * copies stay apart.
	 */
	private float mDrawLength;
	private Bitmap mBitmap;
	private float mOffset;
	Rect srcRect ;
	Rect destRect;
	Rect destRect2;
	private Handler mHandler;
	/**
	 * Top edges of the two drawn copies; both start at 0, which createRepeater treats as not yet
	 * separated.
	 */
	private float firstY = 0;
	private float secondY = 0;
	private final int SPEED_TIME;

	public LiveRocketBackground(Context context) {
		this(context, null);
	}

	public LiveRocketBackground(Context context, AttributeSet attrs) {
		super(context, attrs);
		srcRect = new Rect();
		destRect = new Rect();
		destRect2 = new Rect();
		SPEED_TIME = 25;
		init();
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float width = getWidth();
		float height = getHeight();
		if (width <= 0 || height <= 0) {
			// 宽或高不大于0，不进行绘制
			return;
		}

		//初始化Bitmap
		if (mBitmap == null) {
			mBitmap = createRepeater(width, height);
		}

		if (mBitmap == null) {
			// 没有生成最终图像
			return;
		}
		// Recomputed each draw from the tiled bitmap, e.g. width 1080 and a 540 by 2400 bitmap
		// gives 4800.
		mDrawLength = (width * mBitmap.getHeight()) / (float) mBitmap.getWidth();
		canvas.clipRect(0, 0, width, height);

		srcRect.set(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
		// Both copies are stretched to the full view width and mDrawLength tall, and clipping
		// hides whatever falls outside the view.
		destRect.set(0, (int) firstY, (int) width, (int) (firstY + mDrawLength));
		destRect2.set(0, (int) secondY, (int) width, (int) (secondY + mDrawLength));
		canvas.drawBitmap(mBitmap, srcRect, destRect, null);
		canvas.drawBitmap(mBitmap, srcRect, destRect2, null);
	}

	/**
	 * Each tick moves dp2Px(2000) / 40, that is 50dp worth of pixels, every SPEED_TIME ms.
	 */
	@SuppressWarnings("deprecation")
	private void init() {
		//每次滚动的偏移量
		mOffset = WindowUtils.dp2Px(2000)/4f/10f;

		// The no-argument Handler binds to the looper of the thread running the constructor, so
		// ticks run on that thread.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Dropping queued ticks first keeps a single tick chain even if show is called
				// repeatedly.
				mHandler.removeMessages(1);

				if (msg.what == 1) {
					if (msg.arg1 == 1) {
						setVisibility(View.VISIBLE);
					}
					firstY += mOffset;//view的动画是下滑，这是用于计算下图片的偏移量
					// A copy that passes one full length below its origin jumps to one length
					// above, and the second copy is kept one length away so the gap is always
					// covered.
					if (firstY > mDrawLength)
						firstY = -mDrawLength;//如果第一张图片的偏移量已经超出图片，则偏移量为负的图片的长，这样才能达到循环滚动的效果
					secondY = firstY + mDrawLength;//原理同上
					if (secondY > mDrawLength)
						secondY = firstY - mDrawLength;//同上
					//如果当前View展示中，则循环展示
					if (getVisibility() == View.VISIBLE) {
						// Ticks stop once the view is not visible, so clear only needs to hide the
						// view and drop pending messages.
						mHandler.sendEmptyMessageDelayed(1, SPEED_TIME);//控制每SPEED_TIME毫秒进行一次偏移
						postInvalidate();
					}
				}
			}
		};
	}

	/**
	 * 垂直重复一个图像，以填满指定高度.
	 */
	public Bitmap createRepeater(float width, float height) {
		try {
			Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.live_rocket_bg);
			if (bitmap != null) {
				int bitmapWidth = bitmap.getWidth();
				int bitmapHeight = bitmap.getHeight();

				//由于缩放,此时offset为缩放后的图片高度
				int offset = (int) width * bitmapHeight / bitmapWidth;
				// 需要重复的次数
				int iterations = (int) ((height + offset - 1) / (float) offset);
				// 如果我们只是需要填充缩放后的图片的一部分，再增加一个部分来填充空闲空间
				if (offset < height) {
					// Example: width 1080, image 540 by 300, height 1500 gives a scaled tile of
					// 600 and 3 rounded-up tiles; 1500 % 600 is 300, so one more makes 4.
					int partRemaining = ((int) Math.floor(height)) % offset;
					if (partRemaining != 0) {
						iterations++;
					}
				}

				//生成的图片高度是原图高度的iterations倍
				int bitmapHeightNew = bitmap.getHeight() * iterations;
				mDrawLength = offset * iterations;//重新整理后的图片高度

				// Separates the copies by one full length before the first draw, otherwise both
				// would overlap at 0.
				if (secondY == firstY) {
					//两张图片用完全相同offset位置进行偏移，因此首先需要设置偏移的位置
					secondY = firstY - mDrawLength;
					if (secondY < -mDrawLength) {
						secondY = firstY + mDrawLength;
					}
				}


				// 创建正确尺寸的位图
				Bitmap finalBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmapHeightNew, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(finalBitmap);
				// 将位图绘制到最终图像中
				for (int i = 0; i < iterations; i++) {
					canvas.drawBitmap(bitmap, 0, i * bitmapHeight, null);
				}
				// The single decoded tile is freed once copied; only the tiled bitmap is kept.
				bitmap.recycle();

				return finalBitmap;
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			System.gc();
		}
		return null;

	}

	/**
	 * arg1 set to 1 makes the first tick show the view before scrolling starts.
	 */
	public void show(int delay){
		mHandler.removeMessages(1);
		mHandler.sendMessageDelayed(mHandler.obtainMessage(1, 1, 0), delay);
	}

	/**
	 * Freeing and nulling the bitmap makes the next onDraw rebuild it.
	 */
	public void clear(){
		mHandler.removeMessages(1);
		setVisibility(View.GONE);
		firstY = 0;
		secondY = 0;
		if (mBitmap!= null) {
			mBitmap.recycle();
			mBitmap = null;
		}
	}
}
