/*
 * Scales a page title linearly between mMinScale and full size as its page leaves or enters.
 */
package qsbk.app.core.widget.magicindicator;

import android.content.Context;

import qsbk.app.core.widget.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

/**
 * A title that shrinks to the min scale as its page leaves and grows back as it enters.
 */
public class ScaleTransitionPagerTitleView extends SimplePagerTitleView {
    private float mMinScale = 0.75f;

    public ScaleTransitionPagerTitleView(Context context) {
        super(context);
    }

    public void setMinScale(float minScale) {
        mMinScale = minScale;
    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
        // With a min of 0.75 and enterPercent 0.5, the scale is 0.75 + 0.25 × 0.5 = 0.875.
        float scale = mMinScale + (1 - mMinScale) * enterPercent;
        setScaleX(scale);
        setScaleY(scale);
    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
        // leavePercent 0 keeps full size and 1 reaches the min scale; with 0.75 and leavePercent
        // 0.5 the scale is 0.875.
        float scale = 1 + (mMinScale - 1) * leavePercent;
        setScaleX(scale);
        setScaleY(scale);
    }
}
