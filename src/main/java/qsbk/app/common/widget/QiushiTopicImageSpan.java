/*
 * An ImageSpan that draws a marker beside topic text, sized to the bounds of one Chinese character
 * at a scaled text size. Call setmPaint before layout and drawing, since draw reads the stored
 * paint and proportion. getSize reports the drawable's right edge as the span width and fits the
 * line metrics to the drawable's height. draw places the drawable at fixed dimension offsets, and
 * each method restores the paint's text size after scaling it.
 */
package qsbk.app.common.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.style.ImageSpan;
import android.widget.TextView;

import qsbk.app.QsbkApp;
import qsbk.app.R;

/**
 * 话题添加标识
 */
public class QiushiTopicImageSpan extends ImageSpan {

    /**
     * Set by setmPaint; draw uses this paint rather than the one passed in.
     */
    private Paint mPaint;

    private TextView mTv;

    /**
     * Count of leading characters measured in draw, used only when it is less than the text
     * length.
     */
    private int mEnd;

    /**
     * Multiplies the text size while measuring and drawing; the default of 1 leaves it unchanged.
     */
    private float proportion=1;

    /**
     * Only stored and returned by the accessors below.
     */
    private int size;
    private int subSize;
    /**
     * 默认偏移量
     */
    private int defPadding = QsbkApp.getInstance().getResources().getDimensionPixelSize(R.dimen.qb_px_2);

    @SuppressWarnings("deprecation")
    public QiushiTopicImageSpan(Drawable b) {
        super(b);
    }

    public void setmPaint(Paint p) {
        mPaint = p;
        float srcTextSize = p.getTextSize();
        p.setTextSize(srcTextSize * proportion);
        Drawable drawable = getDrawable();
        Rect bounds = new Rect();
        p.getTextBounds("搜", 0, 1, bounds);
        int width = bounds.width();
        int height = bounds.height();
        // Shifts the drawable left by defPadding: a 30x28 glyph with padding 2 gives bounds
        // (-2,0,28,28).
        drawable.setBounds(-defPadding, 0, width - defPadding, height);
        // Restores the caller's text size after measuring.
        p.setTextSize(srcTextSize);
    }

    public void setmPaint(Paint p, TextView tv, float pro,int end) {
        mTv = tv;
        proportion=pro;
        mEnd=end;
        // Proportion must be assigned first because setmPaint(p) reads it.
        setmPaint(p);
    }
    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }
    public int getSubSize() {
        return subSize;
    }

    public void setSubSize(int subSize) {
        this.subSize = subSize;
    }

    /** 
     * Set the lower text height to one that's sensitive to the size of 
     * the image.  This should be sufficient to give us text scaling
     * with the image without breaking the layout.
     */  
    @Override  
    public int getSize(Paint paint, CharSequence text,  
            int start, int end,  
            Paint.FontMetricsInt fm) {  
        Drawable d = getDrawable();  
        Rect rect = d.getBounds();  
  
        if (fm != null) {  
            Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();  
            int fontHeight = fmPaint.bottom - fmPaint.top;  
            int drHeight = rect.bottom - rect.top;  
  
            // For drawable height 28 and font height 40: ascent = -(14+10) = -24 and descent =
            // 14-10 = 4, a 28-pixel line.
            fm.top = fm.ascent = -(drHeight / 2 + fontHeight / 4);  
            fm.bottom = fm.descent = drHeight / 2 - fontHeight / 4;  
        }  
  
        // Returns the right edge rather than the width, so the advance is the glyph width minus
        // defPadding.
        return rect.right;  
    }
    /** 
     * Just redraw the image and vertically align it. 
     */  
    @Override  
    public void draw(Canvas canvas, CharSequence text,  
            int start, int end, float x,  
            int top, int y, int bottom, Paint paint) {
        Paint p=mPaint;
        float srcTextSize = p.getTextSize();
        p.setTextSize(srcTextSize * proportion);
        Drawable d = getDrawable();
        
        String content = text.toString();
        float width = 0;
        // Width stays 0 otherwise, so the narrower-view branch below is not taken.
        if (mEnd < content.length()) {
            width = p.measureText(content.substring(0, mEnd));
        }
        // Takes the character at index 1, or the whole text when it is shorter than two characters;
        // its bounds are measured but never used in the drawing below.
        String subString = content.length() >= 2 ? content.substring(1, 2) : content;
        Rect bounds=new Rect();
        p.getTextBounds(subString, 0,subString.length(), bounds);
        int defOffset = QsbkApp.getInstance().getResources().getDimensionPixelOffset(R.dimen.qb_px_0_5);
        int defOffsetY = defOffset + QsbkApp.getInstance().getResources().getDimensionPixelOffset(R.dimen.qb_px_6);
        int y1;
        // Uses the smaller qb_px_4 offset when the measured prefix is wider than the view.
        if (mTv != null && mTv.getMeasuredWidth() < width) {
            y1 = QsbkApp.getInstance().getResources().getDimensionPixelOffset(R.dimen.qb_px_4) + defOffset;
        } else {
            y1 = defOffsetY;
        }
        canvas.save();  
        // Offsets come from fixed dimensions; the top, y and bottom arguments are not used.
        canvas.translate(x, y1);

        d.draw(canvas);  
        canvas.restore();
        p.setTextSize(srcTextSize);
    }

    /**
     * Returns the view's extra line spacing on Jelly Bean and later, otherwise the qb_px_5
     * dimension.
     */
    private float extraLineHeight(TextView tv) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && tv != null) {
            return tv.getLineSpacingExtra();
        } else {
            return QsbkApp.getInstance().getResources().getDimensionPixelOffset(R.dimen.qb_px_5);
        }
    }
}
