/*
 * A RelativeLayout whose height is forced to match its measured width, so its children are laid
 * out in a square.
 */
package qsbk.app.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SquareLayout extends RelativeLayout {

    public SquareLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SquareLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareLayout(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the size the parent's specs allow, with 0 as the fallback. Example: an exact width
        // of 540 gives 540, whatever the height spec.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));

        // Children are just made to fill our space.
        //图片边长
        int childWidthSize = getMeasuredWidth();
        int childHeightSize = getMeasuredHeight();


        //高度和宽度一样
        heightMeasureSpec = widthMeasureSpec = MeasureSpec.makeMeasureSpec(childWidthSize, MeasureSpec.EXACTLY);
        // Both specs now say exactly the measured width, so in the example the children are
        // measured in a 540x540 space and the layout's final size is 540x540.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
