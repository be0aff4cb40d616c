/*
 * Fills its measured area with colorMinor, clipped to a five-point shape: a rectangle whose bottom
 * edge rises from both corners to a point 10dp higher at the centre. onMeasure caches the size
 * that onDraw uses.
 */
package qsbk.app.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import qsbk.app.R;
import qsbk.app.utils.UIHelper;

public class LoginHeaderView extends View {
    private int height;
    private int width;

    public LoginHeaderView(Context context) {
        super(context);
    }

    public LoginHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoginHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        height = getMeasuredHeight();
        width = getMeasuredWidth();

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // save and restore keep the clip limited to this draw call.
        canvas.save();

        Path path = new Path();
        path.moveTo(0, 0);
        path.lineTo(width, 0);
        path.lineTo(width, height);
        // For example, with width 1080, height 300 and 3x density, this point is (540, 270).
        path.lineTo(width / 2, height - UIHelper.dip2px(getContext(), 10));
        path.lineTo(0, height);
        path.close();

        canvas.clipPath(path);

        canvas.drawColor(getResources().getColor(R.color.colorMinor));


        canvas.restore();


    }
}
