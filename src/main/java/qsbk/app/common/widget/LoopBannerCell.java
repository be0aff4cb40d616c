/*
 * Shows a list of banners in a paging view that wraps around endlessly once there is more than one
 * item. onCreate binds the views and builds the adapter. onUpdate reads the cell's item as a list,
 * sizes the container from the first banner, and attaches the adapter and page listener on the
 * first non-empty list. It rebuilds the pages only when the sum of the banners' hash codes
 * changes. The adapter maps any page position to a list index by modulo, so subclasses supply only
 * the layout and one item's view through createView.
 */
package qsbk.app.common.widget;

import android.graphics.Rect;
import android.support.v4.view.BannerViewPager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.ArrayList;
import java.util.List;

import qsbk.app.R;
import qsbk.app.core.utils.WindowUtils;
import qsbk.app.model.qarticle.QBBanner;

public abstract class LoopBannerCell<T> extends BaseRecyclerCell {
    BannerViewPager mViewPager;
    AspectRatioFrameLayout mContainer;
    IndicatorView mIndicatorView;

    LoopPagerAdapter mPagerAdapter;
    /**
     * The adapter reads this list on every call, so it is cleared and refilled in place and never
     * reassigned.
     */
    List<T> mList = new ArrayList<>();

    private String mScenarioName;
    /**
     * Size of the list after the last rebuild; onUpdate uses it to tell when the list grows from
     * one item to several.
     */
    private int mLastCount;
    private int mLastHashSum;

    public LoopBannerCell(String scenarioName) {
        mScenarioName = scenarioName;
    }

    @Override
    public abstract int getLayoutId();

    /**
     * Builds the page for the item at list index pos; returning null makes the adapter show an
     * EmptyView instead.
     */
    public abstract View createView(ViewGroup parent, T data, int pos);

    @Override
    public void onCreate() {
        setCellView(getLayoutId());
        mContainer = findViewById(R.id.aspect_view);
        mIndicatorView = findViewById(R.id.indicator);
        mViewPager = findViewById(R.id.pager);
        // The adapter is only created here; onUpdate attaches it when the first non-empty list
        // arrives.
        mPagerAdapter = new LoopPagerAdapter();
    }

    @Override
    public void onUpdate() {
        Object obj = getItem();
        if (obj instanceof List) {
            final List<T> update = (List<T>) obj;
            // Stays 0 for an empty list, so an empty update after a non-empty one clears the
            // pages.
            int hashSum = 0;
            if (update != null && update.size() > 0) {
                // Only the first item's ratio sizes the container, and it is read as a QBBanner.
                mContainer.setAspectRatio(((QBBanner) update.get(0)).ratio);
                // Attaching only while no adapter is set keeps the listener from being added again
                // on later updates.
                if (mViewPager.getAdapter() == null) {
                    mViewPager.setAdapter(mPagerAdapter);
                    mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                        @Override
                        public void onPageSelected(int position) {
                            super.onPageSelected(position);
                            mIndicatorView.setPos(mPagerAdapter.getIndex(position));

                            // An impression is reported only when the pager's visible rect lies
                            // fully within the screen and the index is inside the list.
                            Rect rect = new Rect();
                            mViewPager.getGlobalVisibleRect(rect);
                            if (rect.top >= 0 && rect.bottom <= WindowUtils.getScreenHeight()
                                    && rect.left >= 0 && rect.right <= WindowUtils.getScreenWidth() && mList.size() > mPagerAdapter.getIndex(position)) {
                                QBBanner banner = (QBBanner) mList.get(mPagerAdapter.getIndex(position));
                                banner.onShowOnScreen(mScenarioName, mPagerAdapter.getIndex(position));
                            }
                        }
                    });
                }
                // Null entries are skipped. For example, banners hashing to 10 and 20 give 30, and
                // the same two in any order also give 30.
                for (QBBanner banner : (List<QBBanner>) update) {
                    if (banner != null) {
                        hashSum += banner.hashCode();
                    }
                }
            }
            if (hashSum != mLastHashSum) {
                mList.clear();
                if (update.size() > 0) {
                    mList.addAll(update);
                }
                mLastHashSum = hashSum;
                // Looping is off while the data is swapped and is turned back on at the end only
                // for two or more items.
                mViewPager.setLoopEnable(false);
                mPagerAdapter.notifyDataSetChanged();
                // The indicator only makes sense with two or more pages.
                int visibility = mList.size() > 1 ? View.VISIBLE : View.GONE;
                mIndicatorView.setVisibility(visibility);
                VdsAgent.onSetViewVisibility(mIndicatorView, visibility);
                mIndicatorView.setCount(mList.size());
                // A single item is pinned to page 0. When the list grows from one item to several,
                // the pager moves to page 1.
                if (mList.size() == 1) {
                    mViewPager.setCurrentItem(0, false);
                } else if (mList.size() > 1 && mLastCount == 1) {
                    mViewPager.setCurrentItem(1, false);
                }
                mLastCount = mList.size();
                mViewPager.setLoopEnable(mList.size() > 1);
            }
        }
    }

    class LoopPagerAdapter extends PagerAdapter {

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        // A single item does not loop; otherwise the pager is made effectively endless.
        @Override
        public int getCount() {
            if (mList.size() == 1) {
                return 1;
            } else {
                // This branch also covers an empty list, where every page falls back to an
                // EmptyView.
                return Integer.MAX_VALUE;
            }
        }

        /**
         * Wraps a page position onto the list. For example, with 3 items, position 5 gives index
         * 2. An empty list returns 0, which avoids dividing by zero.
         */
        public int getIndex(int pos) {
            if (mList.size() == 0) {
                return 0;
            }
            return pos % (mList.size());
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = null;
            int pos = getIndex(position);
            // The bounds check keeps an index past the end of the list from throwing, and an
            // EmptyView is used instead.
            T obj = mList.size() > pos ? mList.get(pos) : null;
            if (obj != null) {
                view = createView(container, obj, pos);
            }
            if (view == null) {
                view = new EmptyView(container.getContext());
            }
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same view that instantiateItem added; the view itself serves as the page
            // key.
            container.removeView((View) object);
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }
    }


}
