/*
 * Draws a crop frame over the view's area. The frame is a centered window as tall as the view and
 * 5/8 as wide, capped at the view width. The sides outside the window are shaded half-transparent
 * black and the window is outlined in white. The window size is recomputed on every draw and read
 * through getClipWidth and getClipHeight, which return 0 until the first draw.
 */
package qsbk.app.common.widget.clip;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ClipView extends View {
	private int mWidth;
	private int mHeight;
	private Paint mPaint = new Paint();

	public ClipView(Context context) {
		this(context, null);	
	}

	public ClipView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ClipView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int canvasWidth = getWidth();
		int canvasHeigth = getHeight();
		mHeight = canvasHeigth;
		// Integer division runs first, so a height of 803 gives 803/8 = 100, then 500; on a 1080
		// wide canvas the window then runs from x 290 to 790.
		mWidth = mHeight/8 * 5;
		if(mWidth > canvasWidth){
			mWidth = canvasWidth;
		}
		
		mPaint.setColor(0x80000000);
		
		//draw background
		float startLineX_1 = (canvasWidth - mWidth)/2;
		canvas.drawRect(0, 0, startLineX_1, canvasHeigth, mPaint);
		
		float startLineX_2 = (canvasWidth + mWidth)/2;
		canvas.drawRect(startLineX_2, 0, canvasWidth, canvasHeigth, mPaint);
		
		//draw lines
		mPaint.setColor(0xffffffff);
		mPaint.setStrokeWidth(1);
		canvas.drawLine((canvasWidth - mWidth)/2, 0, (canvasWidth + mWidth)/2, 0, mPaint);
		canvas.drawLine((canvasWidth - mWidth)/2, canvasHeigth-1, (canvasWidth + mWidth)/2, canvasHeigth-1, mPaint);
		
		canvas.drawLine((canvasWidth - mWidth)/2, 0, (canvasWidth - mWidth)/2, canvasHeigth, mPaint);
		canvas.drawLine((canvasWidth + mWidth)/2, 0, (canvasWidth + mWidth)/2, canvasHeigth, mPaint);
	}
	
	public int getClipWidth(){
		return mWidth;
	}
	
	public int getClipHeight(){
		return mHeight;
	}
}
