/*
 * Holds one pager navigator as its only child and forwards ViewPager page events to it.
 * setNavigator swaps navigators and fills the frame with the new one when it is a View. The three
 * page methods pass events through and do nothing while no navigator is set. ViewPagerHelper.bind
 * wires a ViewPager's events to these methods.
 */
package qsbk.app.core.widget.magicindicator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import qsbk.app.core.widget.magicindicator.abs.IPagerNavigator;

/**
 * A tab strip for a ViewPager; its navigator draws the titles and the indicator.
 */
public class MagicIndicator extends FrameLayout {
    private IPagerNavigator mNavigator;

    public MagicIndicator(Context context) {
        super(context);
    }

    public MagicIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNavigator(IPagerNavigator navigator) {
        // Setting the same navigator again returns early, so it is not removed and re-added.
        if (mNavigator == navigator) {
            return;
        }
        // Removes the old navigator's view; a navigator that is not a View still gets events but
        // shows nothing.
        removeAllViews();
        mNavigator = navigator;
        if (navigator instanceof View) {
            addView((View) navigator, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public IPagerNavigator getNavigator() {
        return mNavigator;
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mNavigator != null) {
            mNavigator.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    public void onPageSelected(int position) {
        if (mNavigator != null) {
            mNavigator.onPageSelected(position);
        }
    }

    public void onPageScrollStateChanged(int state) {
        if (mNavigator != null) {
            mNavigator.onPageScrollStateChanged(state);
        }
    }
}
