/*
 * Builds a horizontal row of title views with an indicator layer behind it, and keeps both in step
 * with a pager's scroll and selection callbacks. The adapter supplies the titles and the
 * indicator; init rebuilds the whole view tree whenever the adapter is set or reports a change.
 * onLayout then measures every title's bounds, hands them to the indicator and scrolls the
 * selection into view. select and the IPagerNavigator callbacks tell the titles which page is
 * entering, leaving or selected, while the indicator receives the raw scroll offsets.
 */
package qsbk.app.core.widget.magicindicator.buildins.commonnavigator;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import qsbk.app.core.widget.magicindicator.abs.IPagerNavigator;
import qsbk.app.core.widget.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import qsbk.app.core.widget.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import qsbk.app.core.widget.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

/**
 * A row of titles with an indicator under the selected one; in adjust mode the titles share the
 * width, otherwise the row scrolls.
 */
public class CommonNavigator extends FrameLayout implements IPagerNavigator {
    /**
     * Source of the titles and the indicator; a change it reports triggers a full rebuild through
     * mObserver.
     */
    private CommonNavigatorAdapter mAdapter;
    /**
     * Read only by init, so a change takes effect at the next setAdapter or data change.
     */
    private boolean mAdjustMode;
    private LinearLayout mTitleContainer;
    private FrameLayout mIndicatorContainer;
    private HorizontalScrollView mScrollView;
    private IPagerIndicator mIndicator;
    private int mSelected;
    /**
     * Title that was selected last, so select can reset only that one; -1 after a rebuild makes
     * select reset every unselected title.
     */
    private int mLastIndex = -1;
    /**
     * Both lists are cleared and refilled in place on every layout, and the indicator keeps
     * references to these same objects, so it always reads the latest bounds.
     */
    private final List<Rect> mTitleBounds = new ArrayList<>();
    private final List<Rect> mContentBounds = new ArrayList<>();

    /**
     * A data change from the adapter rebuilds every child view, so the titles are always recreated
     * from scratch.
     */
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            init();
        }
    };

    public CommonNavigator(Context context) {
        super(context);
    }

    public void setAdjustMode(boolean adjustMode) {
        mAdjustMode = adjustMode;
    }

    public CommonNavigatorAdapter getAdapter() {
        return mAdapter;
    }

    public void setAdapter(CommonNavigatorAdapter adapter) {
        // Returning early keeps the observer from being registered twice with the same adapter,
        // which DataSetObservable rejects with an exception.
        if (mAdapter == adapter) {
            return;
        }
        // Detach from the old adapter first so its later changes no longer rebuild this navigator.
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(mObserver);
        }
        init();
    }

    /**
     * Returns null before the first init or when the index is past the last title.
     */
    public IPagerTitleView getPagerTitleView(int index) {
        return mTitleContainer != null && index < mTitleContainer.getChildCount() ? (IPagerTitleView) mTitleContainer.getChildAt(index) : null;
    }

    private void init() {
        // Drops the previous tree and stale bounds; new bounds arrive only at the next onLayout.
        removeAllViews();
        mTitleBounds.clear();
        mContentBounds.clear();
        FrameLayout content = new FrameLayout(getContext());
        mIndicatorContainer = new FrameLayout(getContext());
        mTitleContainer = new LinearLayout(getContext());
        mTitleContainer.setOrientation(LinearLayout.HORIZONTAL);
        // The indicator container is added before the titles, so the line is drawn beneath the
        // text; both fill the same frame, so title coordinates are also indicator coordinates.
        content.addView(mIndicatorContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        content.addView(mTitleContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Adjust mode has no scroll view, which makes scrollToSelected do nothing.
        if (mAdjustMode) {
            mScrollView = null;
            addView(content, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            mScrollView = new HorizontalScrollView(getContext());
            mScrollView.setHorizontalScrollBarEnabled(false);
            // Fill viewport stretches the content to full width when the titles are narrower than
            // the navigator.
            mScrollView.setFillViewport(true);
            mScrollView.addView(content, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            addView(mScrollView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        if (mAdapter == null) {
            return;
        }
        int count = mAdapter.getCount();
        for (int i = 0; i < count; i++) {
            IPagerTitleView title = mAdapter.getTitleView(getContext(), i);
            // Titles that are not Views are skipped, so child indexes can fall behind adapter
            // indexes.
            if (title instanceof View) {
                // Adjust mode gives each title weight 1 at zero width, so three titles each get a
                // third of the width; otherwise each title wraps its content.
                LinearLayout.LayoutParams lp = mAdjustMode
                        ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1)
                        : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                // An adapter may hand back a cached title view that still sits in the old container.
                if (((View) title).getParent() != null) ((ViewGroup) ((View) title).getParent()).removeView((View) title);
                mTitleContainer.addView((View) title, lp);
            }
        }
        mIndicator = mAdapter.getIndicator(getContext());
        if (mIndicator instanceof View) {
            mIndicatorContainer.addView((View) mIndicator, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // Keeps the selection inside the new count: with 3 titles and mSelected 5 it becomes 2,
        // and with 0 titles it becomes 0.
        if (mSelected >= count) {
            mSelected = Math.max(0, count - 1);
        }
        mLastIndex = -1;
        select(mSelected);
    }

    /**
     * Bounds are recorded relative to the title container, which has the same origin as the
     * indicator container.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mTitleContainer == null) {
            return;
        }
        mTitleBounds.clear();
        mContentBounds.clear();
        for (int i = 0; i < mTitleContainer.getChildCount(); i++) {
            View v = mTitleContainer.getChildAt(i);
            Rect bounds = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
            mTitleBounds.add(bounds);
            Rect content = new Rect(bounds);
            // For a text title the content rect is the text width centred on the title: a title
            // spanning 100 to 200 whose text measures 40 gets 130 to 170. Padding and gravity are
            // not considered.
            if (v instanceof TextView) {
                TextView tv = (TextView) v;
                int textWidth = (int) tv.getPaint().measureText(tv.getText().toString());
                content.left = bounds.centerX() - textWidth / 2;
                content.right = content.left + textWidth;
            }
            mContentBounds.add(content);
        }
        if (mIndicator != null) {
            mIndicator.onPositionDataProvide(mTitleBounds, mContentBounds);
            // Places the indicator under the current selection at zero offset, without waiting for
            // a scroll event.
            mIndicator.onPageScrolled(mSelected, 0, 0);
        }
        scrollToSelected();
    }

    /**
     * Centres the selected title: a title centred at 500 in a 360 wide navigator gives scroll x
     * 320; the scroll view clamps values past either end.
     */
    private void scrollToSelected() {
        if (mScrollView != null && mSelected < mTitleBounds.size()) {
            Rect bounds = mTitleBounds.get(mSelected);
            mScrollView.smoothScrollTo(bounds.centerX() - getWidth() / 2, 0);
        }
    }

    /**
     * Marks the given title selected and fully entered, and deselects only the previous one, or
     * every other title right after a rebuild.
     */
    private void select(int index) {
        int count = mTitleContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            IPagerTitleView title = (IPagerTitleView) mTitleContainer.getChildAt(i);
            if (i == index) {
                title.onSelected(i, count);
                title.onEnter(i, count, 1, true);
            } else if (i == mLastIndex || mLastIndex < 0) {
                title.onDeselected(i, count);
                title.onLeave(i, count, 1, true);
            }
        }
        mLastIndex = index;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mTitleContainer == null) {
            return;
        }
        int count = mTitleContainer.getChildCount();
        // Between two pages the current title leaves and the next one enters by the same fraction;
        // on the last page, or with no offset, neither is told.
        if (position + 1 < count && positionOffset > 0) {
            ((IPagerTitleView) mTitleContainer.getChildAt(position)).onLeave(position, count, positionOffset, true);
            ((IPagerTitleView) mTitleContainer.getChildAt(position + 1)).onEnter(position + 1, count, positionOffset, true);
        }
        if (mIndicator != null) {
            mIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Stored even when it is out of range, so the next init can clamp it.
        mSelected = position;
        if (mTitleContainer != null && position < mTitleContainer.getChildCount()) {
            select(position);
            scrollToSelected();
        }
        if (mIndicator != null) {
            mIndicator.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mIndicator != null) {
            mIndicator.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void notifyDataSetChanged() {
        if (mAdapter != null) {
            // Goes through the adapter, whose observers call back into init.
            mAdapter.notifyDataSetChanged();
        }
    }
}
