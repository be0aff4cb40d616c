/*
 * An ImageSpan that centers its drawable vertically on the text line and can add horizontal
 * margins around it. getSize reports the drawable width plus both margins and rewrites the font
 * metrics so the line is tall enough, and draw translates the drawable to the middle of the line
 * box.
 */
package qsbk.app.common.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class VerticalImageSpan extends ImageSpan {
	public VerticalImageSpan(Drawable d) {
		super(d);
		int w = d.getIntrinsicWidth();
		int h = d.getIntrinsicHeight();
		// Drawables without an intrinsic size report a negative value, clamped here to zero.
		if (w <= 0) {
			w = 0;
		}
		if (h <= 0) {
			h = 0;
		}
		d.setBounds(0, 0, w, h);
	}

	public VerticalImageSpan(Drawable d, int width, int height){
		super(d);
		d.setBounds(0, 0, width, height);
	}
	
	private int mLeftMaragin;
	private int mRightMargin;

	public void setMargin(int left, int right) {
		mLeftMaragin = left;
		mRightMargin = right;
	}

	@Override
	public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
		Drawable drawable = getDrawable();
		Rect rect = drawable.getBounds();
		if (rect.isEmpty()) {
			rect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		}
		if (fm != null) {
			Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
			int fontHeight = fmPaint.bottom - fmPaint.top;
			int drHeight = rect.bottom - rect.top;
			// Example: drawable height 40 and font height 32 give descent 12 and ascent -28, a
			// 40-pixel span lifted by a quarter of the font height.
			int halfBaseline = drHeight / 2;
			int fontBaseLine = fontHeight / 4;
			int centerY = halfBaseline - fontBaseLine;
			fm.descent = centerY;
			fm.bottom = centerY;
			fm.ascent = -(halfBaseline + fontBaseLine);
			fm.top = fm.ascent;
		}
		// The span's advance is the drawable's right edge plus both margins, so a zero-width
		// drawable still reserves the margins.
		return rect.right + mLeftMaragin + mRightMargin;
	}

	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
		Drawable b = getDrawable();
		canvas.save();
		int transY;
		// Example: line top 0, bottom 50 and drawable height 40 give transY 5, leaving equal space
		// above and below.
		transY = ((bottom - top) - b.getBounds().bottom) / 2 + top;
		canvas.translate(x + mLeftMaragin, transY);
		b.draw(canvas);
		canvas.restore();
	}
}
