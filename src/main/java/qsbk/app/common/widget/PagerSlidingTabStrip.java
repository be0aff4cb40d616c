/*
 * Shows one text tab per page of a ViewPager's adapter inside a horizontally scrolling container
 * and draws an underline that slides between tabs as the pager scrolls. setViewPager must come
 * first: it registers a page listener that feeds position and offset to onDraw and recolors and
 * centres tabs on selection, then builds the tabs through notifyDataSetChanged. The pager's
 * current item decides which tab gets the selected color, while mCurrentPosition and
 * mCurrentOffset decide where the underline is drawn.
 */
package qsbk.app.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A scrollable row of tabs for a ViewPager's page titles, with an underline under the current one.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    public interface ITabOnClickListener {
        void onTabClickListener(int position);
    }

    private final LinearLayout mTabsContainer;
    private final Paint mIndicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager mPager;
    private ITabOnClickListener mTabOnClickListener;
    private int mCurrentPosition;
    private float mCurrentOffset;
    private int mIndicatorHeight;
    private int mTextSize;
    private int mTextColor = 0xFF8F8F95;
    private int mSelectedTextColor = 0xFFFFBB00;
    private boolean mShouldExpand;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Filling the viewport lets the tabs container stretch to the full width, which the expand
        // weights need.
        setFillViewport(true);
        // Without this onDraw, which paints the underline, would not be called.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        mTabsContainer = new LinearLayout(context);
        mTabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        // All tabs live in this one container; onDraw reads tab positions from it.
        addView(mTabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mIndicatorHeight = dp(2);
        mTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics());
        mIndicatorPaint.setColor(mSelectedTextColor);
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setViewPager(ViewPager pager, ITabOnClickListener listener) {
        mPager = pager;
        mTabOnClickListener = listener;
        // A new listener is added on every call; none is removed.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Position is the leftmost visible page and offset its fraction toward the next,
                // so the underline moves between the two tabs during a swipe.
                mCurrentPosition = position;
                mCurrentOffset = positionOffset;
                invalidate();
            }

            @Override
            public void onPageSelected(int position) {
                updateTabStyles();
                View tab = mTabsContainer.getChildAt(position);
                if (tab != null) {
                    // Scrolls so the selected tab is centred: a 100px tab at left 500 in a 400px
                    // strip gives 500 - 150 = 350. A negative result for the first tabs is clamped
                    // by the scroll view.
                    smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        notifyDataSetChanged();
    }

    public void notifyDataSetChanged() {
        mTabsContainer.removeAllViews();
        // mPager is dereferenced, so this needs setViewPager first; with no adapter every tab is
        // removed and none added.
        PagerAdapter adapter = mPager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            // The final copy lets each click listener keep its own page index.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(dp(12), 0, dp(12), 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPager.setCurrentItem(position);
                    if (mTabOnClickListener != null) {
                        mTabOnClickListener.onTabClickListener(position);
                    }
                }
            });
            // When expanding, tabs share the width equally by weight; otherwise each is as wide as
            // its text plus 12dp padding on each side.
            LinearLayout.LayoutParams lp = mShouldExpand
                    ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            mTabsContainer.addView(tab, lp);
        }
        // Puts the underline on the current page right away instead of waiting for the next
        // scroll.
        mCurrentPosition = mPager.getCurrentItem();
        updateTabStyles();
    }

    private void updateTabStyles() {
        // Colors follow the pager's current item, not mCurrentPosition, so they change on
        // selection rather than mid-swipe.
        int selected = mPager == null ? 0 : mPager.getCurrentItem();
        for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) mTabsContainer.getChildAt(i);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
            tab.setTextColor(i == selected ? mSelectedTextColor : mTextColor);
        }
    }

    /** In pixels. */
    public void setTextSize(int textSizePx) {
        mTextSize = textSizePx;
        updateTabStyles();
    }

    public void setIndicatorHeight(int heightPx) {
        mIndicatorHeight = heightPx;
        invalidate();
    }

    public void setSelectedTabTextColor(int color) {
        mSelectedTextColor = color;
        // The underline always shares the selected text color.
        mIndicatorPaint.setColor(color);
        updateTabStyles();
    }

    public void setShouldExpand(boolean shouldExpand) {
        mShouldExpand = shouldExpand;
        // Without a pager the flag is only stored and takes effect on the next rebuild.
        if (mPager != null) {
            notifyDataSetChanged();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View current = mTabsContainer.getChildAt(mCurrentPosition);
        // A height of 0 or less turns the underline off, as does a position with no tab.
        if (mIndicatorHeight <= 0 || current == null) {
            return;
        }
        float left = current.getLeft();
        float right = current.getRight();
        View next = mTabsContainer.getChildAt(mCurrentPosition + 1);
        if (mCurrentOffset > 0 && next != null) {
            // Interpolates both edges toward the next tab: with tab 1 at 100..200, tab 2 at
            // 200..320 and offset 0.5 the line spans 150..260.
            left += (next.getLeft() - left) * mCurrentOffset;
            right += (next.getRight() - right) * mCurrentOffset;
        }
        // The bar sits along this view's bottom edge, indicatorHeight pixels tall, in the scrolled
        // content's coordinates so it moves with the tabs.
        canvas.drawRect(left, getHeight() - mIndicatorHeight, right, getHeight(), mIndicatorPaint);
    }
}
