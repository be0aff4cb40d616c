/*
 * Draws a line under the selected title and moves it between titles as the pager scrolls. The
 * navigator supplies title and text bounds through onPositionDataProvide and then calls
 * onPageScrolled; each scroll interpolates the line's ends between the current and the next title,
 * stores the rectangle and redraws it.
 */
package qsbk.app.core.widget.magicindicator.buildins.commonnavigator.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import java.util.Arrays;
import java.util.List;

import qsbk.app.core.widget.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;

/**
 * A rounded line at the bottom, under the selected title, sliding with the pager.
 */
public class LinePagerIndicator extends View implements IPagerIndicator {
    // the line is as wide as the title, as its text, or of the set width
    public static final int MODE_MATCH_EDGE = 0;
    public static final int MODE_WRAP_CONTENT = 1;
    public static final int MODE_EXACTLY = 2;

    /**
     * MODE_MATCH_EDGE uses the whole title bounds, MODE_WRAP_CONTENT the text bounds, and
     * MODE_EXACTLY a line of mLineWidth centred on the title.
     */
    private int mMode = MODE_MATCH_EDGE;
    /**
     * The start interpolator moves the left end and the end interpolator the right end; different
     * curves make the line stretch and shrink mid-scroll.
     */
    private Interpolator mStartInterpolator = new LinearInterpolator();
    private Interpolator mEndInterpolator = new LinearInterpolator();
    private float mYOffset;
    private float mLineHeight;
    private float mLineWidth;
    private float mRoundRadius;
    private List<Integer> mColors;
    private List<Rect> mTitleBounds;
    private List<Rect> mContentBounds;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mLineRect = new RectF();

    public LinePagerIndicator(Context context) {
        super(context);
        // Defaults of 3dp height and 10dp width, scaled by screen density.
        mLineHeight = 3 * context.getResources().getDisplayMetrics().density;
        mLineWidth = 10 * context.getResources().getDisplayMetrics().density;
    }

    public void setMode(int mode) {
        mMode = mode;
    }

    public void setStartInterpolator(Interpolator interpolator) {
        // A null interpolator falls back to linear movement.
        mStartInterpolator = interpolator != null ? interpolator : new LinearInterpolator();
    }

    public void setEndInterpolator(Interpolator interpolator) {
        mEndInterpolator = interpolator != null ? interpolator : new LinearInterpolator();
    }

    public void setYOffset(float yOffset) {
        mYOffset = yOffset;
    }

    public void setLineHeight(float lineHeight) {
        mLineHeight = lineHeight;
    }

    public void setLineWidth(float lineWidth) {
        mLineWidth = lineWidth;
    }

    public void setRoundRadius(float roundRadius) {
        mRoundRadius = roundRadius;
    }

    public void setColors(Integer... colors) {
        mColors = Arrays.asList(colors);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Draws whatever mLineRect holds, which stays empty until the first onPageScrolled with
        // bounds.
        canvas.drawRoundRect(mLineRect, mRoundRadius, mRoundRadius, mPaint);
    }

    private float left(int index) {
        List<Rect> bounds = mMode == MODE_WRAP_CONTENT ? mContentBounds : mTitleBounds;
        Rect r = bounds.get(index);
        // In exact mode the line is centred on the title: a title from 100 with width 80 and a 30
        // wide line gives 100 + (80 - 30) / 2 = 125, and right() gives 155.
        return mMode == MODE_EXACTLY ? r.left + (r.width() - mLineWidth) / 2 : r.left;
    }

    private float right(int index) {
        List<Rect> bounds = mMode == MODE_WRAP_CONTENT ? mContentBounds : mTitleBounds;
        Rect r = bounds.get(index);
        return mMode == MODE_EXACTLY ? r.left + (r.width() + mLineWidth) / 2 : r.right;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mTitleBounds == null || mTitleBounds.isEmpty()) {
            return;
        }
        // Both indexes are clamped to the last title, so on the last page current and next are
        // equal and the line stays put.
        int current = Math.min(position, mTitleBounds.size() - 1);
        int next = Math.min(position + 1, mTitleBounds.size() - 1);
        if (mColors != null && !mColors.isEmpty()) {
            // Colours cycle by page: with 3 colours, page 4 uses the second. Without colours the
            // paint keeps its earlier colour.
            mPaint.setColor(mColors.get(current % mColors.size()));
        }
        // With linear interpolators, offset 0.5 between a left edge at 0 and one at 100 puts the
        // line's left end at 50.
        float l = left(current) + (left(next) - left(current)) * mStartInterpolator.getInterpolation(positionOffset);
        float r = right(current) + (right(next) - right(current)) * mEndInterpolator.getInterpolation(positionOffset);
        // The line sits mYOffset above the view's bottom, mLineHeight tall.
        mLineRect.set(l, getHeight() - mLineHeight - mYOffset, r, getHeight() - mYOffset);
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPositionDataProvide(List<Rect> titleBounds, List<Rect> contentBounds) {
        mTitleBounds = titleBounds;
        mContentBounds = contentBounds;
    }
}
