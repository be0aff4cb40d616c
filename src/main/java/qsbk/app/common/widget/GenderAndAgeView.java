/*
 * Draws a rounded pill badge that shows a white gender icon followed by the age as a number, on a
 * background whose colour depends on gender. setGenderAndAge picks the colour and icon, then asks
 * for a new layout. onMeasure derives the padding, icon size and text size from the height the
 * parent gives, then sets an exact width that fits them. onDraw paints the background, then the
 * icon and the age text. A negative age is shown as 0.
 */
package qsbk.app.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import qsbk.app.R;

/**
 * Every size below is recomputed from the measured height in onMeasure, so the badge scales with
 * the height it is given.
 */
public class GenderAndAgeView extends View {
    Rect mBgBounds = new Rect();
    GradientDrawable mShapeBg = new GradientDrawable();
    int mShapeColor = 0;

    int mGenderDrawableRes;
    Drawable mGenderDrawable;

    Rect mTextBounds = new Rect();
    Paint mTextPaint = new Paint();
    int mPadding;
    int mDrawablePadding;
    int mDrawableSize;

    int mTextWidth;
    int mTextHeight;
    int mMeasuredHeight;

    String mGender = "";
    int mAge = 0;

    public GenderAndAgeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTextPaint.setTextAlign(Paint.Align.LEFT);
        mTextPaint.setAntiAlias(true);
        mTextPaint.setColor(Color.WHITE);

        mShapeBg.setShape(GradientDrawable.RECTANGLE);
    }

    public GenderAndAgeView(Context context) {
        this(context, null);
    }

    public GenderAndAgeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Worked example: a height of 60 gives padding 20, drawable padding 6, icon size 40 and a
        // text size of 40, so the width is 20 + 20 + 6 + 40 + the text width.
        mMeasuredHeight = MeasureSpec.getSize(heightMeasureSpec);
        mPadding = mMeasuredHeight / 3;
        mDrawablePadding = mPadding / 3;
        mDrawableSize = mMeasuredHeight * 2 / 3;

        // The text size equals the icon size, so the digits are about as tall as the icon.
        mTextPaint.setTextSize(mDrawableSize);
        mTextPaint.getTextBounds(getGenderChar(), 0, getGenderChar().length(), mTextBounds);
        mTextWidth = (int) mTextPaint.measureText(getGenderChar());
        mTextHeight = mTextBounds.height();

        if (mGenderDrawableRes > 0) {
            mDrawableSize = mMeasuredHeight * 2 / 3;
        }

        // Only the width is forced to an exact value; the height spec is passed through unchanged.
        setMeasuredDimension(
                MeasureSpec.makeMeasureSpec(mPadding + mPadding + mDrawablePadding + mDrawableSize + mTextWidth, MeasureSpec.EXACTLY),
                heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        update(canvas);
    }

    /**
     * @param gender "F" or "M"
     */
    public void setGenderAndAge(String gender, int age) {
        // Unchanged input returns early, so no extra layout pass is requested.
        if (TextUtils.equals(gender, mGender) && age == mAge) {
            return;
        }

        mGender = gender;
        mAge = age;

        // The match ignores case. Any other value clears both the icon and the colour, and onDraw
        // then paints a transparent background with no icon and no text.
        if ("F".equalsIgnoreCase(mGender)) {
            mShapeColor = Color.parseColor("#CCFF4976");
            mGenderDrawableRes = R.drawable.ic_female_white;
        } else if ("M".equalsIgnoreCase(mGender)) {
            mShapeColor = Color.parseColor("#CC0F9DFF");
            mGenderDrawableRes = R.drawable.ic_male_white;
        } else {
            mGenderDrawableRes = 0;
            mShapeColor = 0;
            mDrawableSize = 0;
        }
        mShapeBg.setColor(mShapeColor);
        // A relayout is needed because the width depends on how many digits the age has.
        requestLayout();
    }

    public String getGenderChar() {

        // This clamps a negative age to 0 and stores it back, so later measuring and drawing see
        // the same value.
        if (mAge < 0) {
            mAge = 0;
        }

        return String.valueOf(mAge);
    }

    private void update(Canvas canvas) {
        mBgBounds.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
        mShapeBg.setColor(mShapeColor);
        // A radius of half the height gives the background fully rounded ends.
        mShapeBg.setCornerRadius(mMeasuredHeight / 2);
        mShapeBg.setBounds(mBgBounds);
        mShapeBg.draw(canvas);

        try {
            if (mGenderDrawableRes > 0) {
                // The drawable is looked up from resources again on every draw.
                mGenderDrawable = getResources().getDrawable(mGenderDrawableRes);
            } else {
                mGenderDrawable = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // With no icon the method returns here, so the age text is not drawn either.
        if (mGenderDrawable == null) {
            return;
        }

        mGenderDrawable.setBounds(0, 0, mDrawableSize, mDrawableSize);
        canvas.save();
        // This centres the icon vertically: a height of 60 and an icon of 40 give an offset of 10.
        canvas.translate(mPadding, (getHeight() - mDrawableSize) / 2);
        mGenderDrawable.draw(canvas);
        canvas.restore();

        int textOffsetX = mPadding + mDrawableSize + mDrawablePadding;

        canvas.save();
        canvas.translate(0, mMeasuredHeight / 2);

        // ascent is negative, so this is half the glyph extent. For example, an ascent of -30 and
        // a descent of 8 give 11, which puts the baseline 11px below the centre and centres the
        // text vertically.
        float baseLine = Math.abs(mTextPaint.ascent() + mTextPaint.descent()) / 2;
        canvas.drawText(getGenderChar(), textOffsetX, baseLine, mTextPaint);
        canvas.restore();
    }

    public int dip2px(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel: 10dp at density 3 gives 30.5, which truncates to
        // 30.
        return (int) (dpValue * scale + 0.5f);
    }
}
