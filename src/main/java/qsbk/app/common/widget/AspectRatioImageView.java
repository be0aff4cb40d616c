package qsbk.app.common.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A drawee sized to an aspect ratio (width / height), see AspectRatioFrameLayout's resize modes.
 */
public class AspectRatioImageView extends QBDraweeView {

    // Made on first use: the drawee's constructor already sets an aspect ratio, before fields are set.
    private AspectRatioFrameLayout.AspectRatioMeasurer mMeasurer;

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
        if (measurer().setAspectRatio(ratio)) {
            requestLayout();
        }
    }

    public void setResizeMode(int resizeMode) {
        if (measurer().setResizeMode(resizeMode)) {
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int[] spec = measurer().measure(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(spec[0], spec[1]);
    }

    private AspectRatioFrameLayout.AspectRatioMeasurer measurer() {
        if (mMeasurer == null) {
            mMeasurer = new AspectRatioFrameLayout.AspectRatioMeasurer();
        }
        return mMeasurer;
    }
}
