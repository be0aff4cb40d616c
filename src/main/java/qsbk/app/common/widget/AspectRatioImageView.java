package qsbk.app.common.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A drawee sized to an aspect ratio (width / height), see AspectRatioFrameLayout's resize modes.
 */
public class AspectRatioImageView extends QBDraweeView {

    private final AspectRatioFrameLayout.AspectRatioMeasurer mMeasurer = new AspectRatioFrameLayout.AspectRatioMeasurer();

    public AspectRatioImageView(Context context) {
        super(context);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setAspectRatio(float ratio) {
        if (mMeasurer.setAspectRatio(ratio)) {
            requestLayout();
        }
    }

    public void setResizeMode(int resizeMode) {
        if (mMeasurer.setResizeMode(resizeMode)) {
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int[] spec = mMeasurer.measure(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(spec[0], spec[1]);
    }
}
