/*
 * Draws a drawable as an inline prefix before text, sized from the text size and offset by an
 * optional margin rectangle. getSize reports its width and rewrites the line's font metrics so the
 * image fits. draw centres it vertically between the line's top and bottom, shifted by the
 * margin's left and top.
 */
package qsbk.app.common.widget.qiushitopic;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.style.ImageSpan;

import qsbk.app.QsbkApp;
import qsbk.app.R;

public class PrefixSpan extends ImageSpan {
    Rect mMargingRect = new Rect();
    TextPaint mPaint = null;//参数
    private int defPadding = QsbkApp.getInstance().getResources().getDimensionPixelSize(R.dimen.qb_px_5);
    private Drawable mDrawable;

    public PrefixSpan(Drawable b, TextPaint paint) {
        super(b);
        mPaint = paint;
        // The width is the text size minus defPadding and the height is the text size; for
        // example, text size 40 and defPadding 4 give 36 by 40 bounds.
        b.setBounds(0, 0, (int) mPaint.getTextSize() - defPadding, (int) mPaint.getTextSize());
        mDrawable = b;
    }

    /**
     * This affects later layout only: getSize adds the margin's width, and draw offsets by its
     * left and top.
     */
    public void setMargin(int left, int top, int right, int bottom) {
        mMargingRect.set(left, top, right, bottom);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Drawable d = getDrawable();
        Rect rect = d.getBounds();
        // Fallback for a drawable with empty bounds; here the height also includes the margin's
        // height.
        if (rect.isEmpty() && paint != null) {
            rect.set(0, 0, (int) paint.getTextSize() - defPadding, (int) paint.getTextSize() + mMargingRect.height());
        }
        if (fm != null) {
            // With a line height of 48 and an image height of 40: heigth2 = 20, ascent = top =
            // -(20 + 12) = -32, and bottom = descent = 20 - 12 = 8.
            int heigth = fm.bottom - fm.top;
            int heigth2 = (rect.bottom - rect.top) / 2;
            int heigth3 = heigth2 - heigth / 4;
            fm.ascent = -(heigth2 + heigth / 4);
            fm.top = fm.ascent;
            fm.bottom = heigth3;
            fm.descent = heigth3;
        }

        // With bounds starting at 0, this is the image width plus the left and right margins.
        return rect.left + rect.right + mMargingRect.width();
    }

    private Drawable getPrefixDrawable() {
        return mDrawable;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end,
                     float x, int top, int y, int bottom, Paint paint) {

        Drawable b = getDrawable();
        // save/restore keeps the translation from leaking into later drawing on the same canvas.
        canvas.save();
        int transY = top + (bottom - top - b.getBounds().bottom) / 2;
        canvas.translate(x + mMargingRect.left, transY + mMargingRect.top);
        b.draw(canvas);
        canvas.restore();
    }
}
