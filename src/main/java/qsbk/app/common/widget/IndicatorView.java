/*
 * Custom view that draws a row of count copies of one drawable, spaced by space pixels, as a
 * position indicator. The copy at pos is drawn with the focused state and the rest with an empty
 * state. When a nonzero fraction is set through setPos, all copies stay unfocused and one extra
 * focused copy is drawn between pos and the next slot. Setters that change size request a layout,
 * while position changes only invalidate.
 */
package qsbk.app.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import qsbk.app.R;

public class IndicatorView extends View {

    private static final int[] FOCUSED_STATE= new int[] {android.R.attr.state_focused};
    private static final int[] NORMAL_STATE= new int[] {};

    private Rect temp;
    private Drawable drawable;
    private int count,pos,space;
    private float pecent;


    public IndicatorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Load attributes
        init(attrs, defStyle);
    }

    public IndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Load attributes
        init(attrs, 0);
    }

    public IndicatorView(Context context) {
        super(context);
        init(null, 0);
    }


    private void init(AttributeSet attrs, int defStyle) {
        // Load attributes
        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.IndicatorView, defStyle, 0);

        // Attributes are read by index in the IndicatorView styleable array; count defaults to 1,
        // pos and space to 0.
        drawable = a.getDrawable(1);
        count= a.getInt(0,1);
        pos=a.getInt(2,0);
        space= a.getDimensionPixelOffset(3, 0);
        a.recycle();

        temp=new Rect();
        if(drawable!=null){
            drawable.setState(NORMAL_STATE);
            drawable.setCallback(this);
        }
    }


    public Drawable getDrawable() {
        return drawable;
    }

    public void setDrawable(Drawable dw) {
        if(drawable!=dw){
            unscheduleDrawable(drawable);
            drawable = dw;
            if(dw!=null)dw.setCallback(this);
            requestLayout();
        }
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        if(this.count!=count){
            this.count=count;
            requestLayout();
        }
    }

    public int getPos() {
        return pos;
    }

    public void setPos(int pos){
        setPos(pos,0);
    }

    /**
     * pecent is the fraction of the way from pos toward the next slot; setPos(int) resets it to 0.
     */
    public void setPos(int pos,float pecent){
        if(this.pos!=pos||this.pecent!=pecent) {
            this.pos = pos;
            this.pecent=pecent;
            invalidate();
        }
    }

    public int getSpace() {
        return space;
    }

    public void setSpace(int space) {
        if(this.space!=space) {
            this.space = space;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = drawable==null?0:drawable.getIntrinsicWidth(),h = drawable==null?0:drawable.getIntrinsicHeight();
        // Width is count drawable widths plus the gaps between them plus horizontal padding, e.g.
        // 3 dots 10 px wide with space 6 give 42 before padding; a zero count measures 0 wide
        // without padding.
        if(count!=0)w=w*count+space*(count-1)+getPaddingLeft()+getPaddingRight();else w=0;
        h=h+getPaddingTop()+getPaddingBottom();
        setMeasuredDimension(resolveSize(w,widthMeasureSpec),resolveSize(h,heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(drawable==null)return;
        int dw=drawable.getIntrinsicWidth();
        temp.set(0,0,dw,drawable.getIntrinsicHeight());
        // The callback is detached while states and bounds are changed during drawing, so those
        // changes do not call back to invalidate this view; it is restored at the end.
        drawable.setCallback(null);
        drawable.setState(NORMAL_STATE);
        for (int i = 0; i < count; i++) {
            temp.offsetTo(getPaddingLeft() + (space + dw) * i, getPaddingTop());
            if(pecent==0&&pos==i) {
                drawable.setState(FOCUSED_STATE);
            }else{
                drawable.setState(NORMAL_STATE);
            }
            drawable.setBounds(temp);
            drawable.draw(canvas);
        }
        if(pecent!=0){
            drawable.setState(FOCUSED_STATE);
            // The moving copy sits at (pos + pecent) slot widths, e.g. pos 1, pecent 0.5, dw 10
            // and space 6 give an offset of 24 px after the left padding.
            temp.offsetTo(getPaddingLeft()+(int)((pos+pecent)*(dw+space)),getPaddingTop());
            drawable.setBounds(temp);
            drawable.draw(canvas);
        }
        drawable.setCallback(this);
    }


    @Override
    protected boolean verifyDrawable(Drawable who) {
        return this.drawable==who||super.verifyDrawable(who);
    }
}
