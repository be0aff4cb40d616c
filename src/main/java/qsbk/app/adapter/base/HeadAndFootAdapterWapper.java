/*
 * Wraps a BaseRecycleViewAdapter so that header views come before its items and footer views after
 * them, all in one RecyclerView list. Each header and footer gets its own view type, its base plus
 * its index. onCreateViewHolder maps those types back to the stored views, while getItemViewType
 * and onBindViewHolder shift the remaining positions by the header count before delegating to the
 * inner adapter. The notify methods first notify the inner adapter and then refresh this wrapper,
 * which is the adapter RecyclerView observes. In grid and staggered layouts, headers and footers
 * are stretched across every span.
 */
package qsbk.app.adapter.base;

import android.content.Context;
import android.support.v4.util.SparseArrayCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class HeadAndFootAdapterWapper<T> extends RecyclerView.Adapter<BaseViewHolder> {

    /**
     * Header types start at 100000 and footer types at 200000. The inner adapter's view types must
     * stay outside these ranges, or its items would be created from the stored header or footer
     * views.
     */
    private static final int          BASE_ITEM_TYPE_HEADER = 100000;
    private static final int          BASE_ITEM_TYPE_FOOTER = 200000;
    private SparseArrayCompat<View>   mHeaderViews          = new SparseArrayCompat<>();
    private SparseArrayCompat<View>   mFootViews            = new SparseArrayCompat<>();
    /**
     * The wrapper holds no item data of its own; addList, setList and the item count all go to
     * this adapter.
     */
    private BaseRecycleViewAdapter<T> mInnerAdapter;
    /**
     * Set only through setRecyclerView. While it is null, the notify methods fall back to a full
     * notifyDataSetChanged.
     */
    private RecyclerView              recyclerView;
    private Context                   context;
    /**
     * When true, every notify method refreshes the whole list instead of a visible range.
     */
    private boolean                   isDetial              = false;

    public HeadAndFootAdapterWapper(BaseRecycleViewAdapter<T> adapter) {
        mInnerAdapter = adapter;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View headerView = mHeaderViews.get(viewType);
        View foorView = mFootViews.get(viewType);

        // Header and footer types are the keys of the two maps, so a non-null lookup means this
        // type is one of the stored views.
        if (headerView != null) {
            // A view can have only one parent. It is detached from any previous parent first,
            // because adding a view that still has a parent throws IllegalStateException.
            if (headerView.getParent() instanceof ViewGroup) {
                ((ViewGroup) headerView.getParent()).removeView(headerView);
            }
            return new BaseViewHolder(parent.getContext(), headerView);
        }

        if (foorView != null) {
            if (foorView.getParent() instanceof ViewGroup) {
                ((ViewGroup) foorView.getParent()).removeView(foorView);
            }
            return new BaseViewHolder(parent.getContext(), foorView);
        }

        // Any other type goes to the inner adapter's final onCreateViewHolder, which calls its
        // onCreateView.
        return mInnerAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {

        // Header and footer holders wrap fixed views, so there is nothing to bind.
        if (isHeaderViewPos(position)) {
            return;
        }

        if (isFooterViewPos(position)) {
            return;
        }
        // Example: with 2 headers, adapter position 2 is inner position 0.
        mInnerAdapter.onBindViewHolder(holder, position - getHeadersCount());
    }

    @Override
    public int getItemCount() {
        return getHeadersCount() + getFootersCount() + mInnerAdapter.getItemCount();
    }

    public void addList(List<T> list) {
        mInnerAdapter.addList(list);
    }

    public void setList(List<T> list) {
        mInnerAdapter.setList(list);
    }

    private boolean isHeaderViewPos(int position) {
        return position < getHeadersCount();
    }

    private boolean isFooterViewPos(int position) {
        // Example: with 2 headers and 5 inner items, positions 7 and above are footers.
        return position >= getHeadersCount() + getRealItemCount();
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public void notifyAdapterDataSetAll() {
        if (mInnerAdapter != null) {
            mInnerAdapter.notifyAdapterDataSetChanged();
        }
        super.notifyDataSetChanged();
    }

    /**
     * Notifies the inner adapter, then refreshes the whole wrapper with notifyDataSetChanged on
     * every path, including when reading the layout manager throws.
     */
    public void notifyAdapterDataSetInsert() {
        if (mInnerAdapter != null) {
            mInnerAdapter.notifyAdapterDataSetChanged();
        }
        try {
            if (recyclerView != null && mInnerAdapter != null) {
                if (isDetial) {
                    super.notifyDataSetChanged();
                } else if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {

                    LinearLayoutManager manger = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int lastPosition = manger.findLastVisibleItemPosition();
                    int firstPosition = manger.findFirstVisibleItemPosition();

                    int head = getHeadersCount();
                    firstPosition = firstPosition < getHeadersCount() ? head : firstPosition;

                    int count = lastPosition - firstPosition;
                    count = count < 0 ? 0 : count;
                    super.notifyDataSetChanged();

                } else {
                    super.notifyDataSetChanged();
                }
            } else {
                super.notifyDataSetChanged();
            }
        } catch (Exception e) {
            super.notifyDataSetChanged();
        }
    }

    /**
     * Same sequence as notifyAdapterDataSetInsert: every path ends in a full notifyDataSetChanged.
     */
    public void notifyAdapterDataSetRemove() {
        if (mInnerAdapter != null) {
            mInnerAdapter.notifyAdapterDataSetChanged();
        }
        try {
            if (recyclerView != null && mInnerAdapter != null) {
                if (isDetial) {
                    super.notifyDataSetChanged();
                } else if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {

                    LinearLayoutManager manger = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int lastPosition = manger.findLastVisibleItemPosition();
                    int firstPosition = manger.findFirstVisibleItemPosition();

                    int head = getHeadersCount();
                    firstPosition = firstPosition < getHeadersCount() ? head : firstPosition;

                    int count = lastPosition - firstPosition;
                    count = count < 0 ? 0 : count;
                    super.notifyDataSetChanged();

                } else {
                    super.notifyDataSetChanged();
                }
            } else {
                super.notifyDataSetChanged();
            }
        } catch (Exception e) {
            super.notifyDataSetChanged();
        }
    }

    /**
     * On a LinearLayoutManager outside detail mode, only the visible range from the first
     * non-header position is rebound. Item count changes are not reported on that path.
     */
    public void notifyAdapterDataSetChanged() {
        if (mInnerAdapter != null) {
            mInnerAdapter.notifyAdapterDataSetChanged();
        }
        try {
            if (recyclerView != null && mInnerAdapter != null) {
                if (isDetial) {
                    super.notifyDataSetChanged();
                } else if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {

                    LinearLayoutManager manger = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int lastPosition = manger.findLastVisibleItemPosition();
                    int firstPosition = manger.findFirstVisibleItemPosition();

                    int head = getHeadersCount();
                    // Example: with 2 headers and positions 0 to 9 visible, firstPosition becomes
                    // 2 and count is 9 - 2 + 1 = 8, so positions 2 to 9 are rebound.
                    firstPosition = firstPosition < getHeadersCount() ? head : firstPosition;

                    int count = lastPosition - firstPosition + 1;
                    // With nothing visible, both find calls return -1. firstPosition is raised to
                    // the header count, for example 2, and count is -1 - 2 + 1 = -2, clamped to 0.
                    count = count < 0 ? 0 : count;
                    super.notifyItemRangeChanged(firstPosition, count);

                } else {
                    super.notifyDataSetChanged();
                }
            } else {
                super.notifyDataSetChanged();
            }
        } catch (Exception e) {
            super.notifyDataSetChanged();
        }
    }

    public void setDetial(boolean detial) {
        isDetial = detial;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {

        // The inner adapter is told first so its own attach logic still runs.
        mInnerAdapter.onAttachedToRecyclerView(recyclerView);
        final RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = ((GridLayoutManager) manager);
            // The existing lookup is kept so that inner items keep their own span sizes.
            final GridLayoutManager.SpanSizeLookup spanSizeLookup = gridManager.getSpanSizeLookup();
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int type = getItemViewType(position);
                    if (mHeaderViews.get(type) != null) {
                        // Headers and footers take the full span count, so they fill a whole row.
                        return ((GridLayoutManager) manager).getSpanCount();
                    }
                    if (mFootViews.get(type) != null) {
                        return ((GridLayoutManager) manager).getSpanCount();
                    }
                    if (spanSizeLookup != null)
                        return spanSizeLookup.getSpanSize(position);
                    // With no previous lookup, inner items take one span each.
                    return 1;
                }
            });
            gridManager.setSpanCount(gridManager.getSpanCount());
        }
    }

    @Override
    public void onViewAttachedToWindow(BaseViewHolder holder) {
        mInnerAdapter.onViewAttachedToWindow(holder);
        // In a staggered grid, span size comes from each view's layout params rather than a
        // lookup. Header and footer positions are therefore marked full-span as they attach.
        int position = holder.getLayoutPosition();
        if (isHeaderViewPos(position) || isFooterViewPos(position)) {
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();

            if (lp != null
                    && lp instanceof StaggeredGridLayoutManager.LayoutParams) {
                StaggeredGridLayoutManager.LayoutParams p = (StaggeredGridLayoutManager.LayoutParams) lp;
                p.setFullSpan(true);
            }
        }
    }

    private boolean viewExited(SparseArrayCompat<View> vs, View view) {
        // Lets addHeaderView and addFootView ignore a view that is already stored.
        return vs.containsValue(view);
    }

    public void addHeaderView(View header) {
        if (!viewExited(mHeaderViews, header)) {

            if (header.getParent() instanceof ViewGroup) {
                ((ViewGroup) header.getParent()).removeView(header);
            }
            // Keys are the base plus the current count, so the first header gets 100000 and the
            // second 100001. Because the keys rise in insertion order, keyAt(position) in
            // getItemViewType returns the header added at that index.
            mHeaderViews.put(mHeaderViews.size() + BASE_ITEM_TYPE_HEADER, header);
        }
    }

    public void addFootView(View footer) {
        if (!viewExited(mFootViews, footer)) {

            if (footer.getParent() instanceof ViewGroup) {
                ((ViewGroup) footer.getParent()).removeView(footer);
            }
            mFootViews.put(mFootViews.size() + BASE_ITEM_TYPE_FOOTER, footer);
        }
    }

    public int getHeadersCount() {
        return mHeaderViews.size();
    }

    public int getFootersCount() {
        return mFootViews.size();
    }

    private int getRealItemCount() {
        return mInnerAdapter.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeaderViewPos(position)) {
            // Header positions run from 0 to count - 1, matching the sorted key indexes.
            return mHeaderViews.keyAt(position);
        } else if (isFooterViewPos(position)) {
            // Example: with 2 headers and 5 items, position 8 is footer index 1, so its type is
            // the footer key at index 1.
            return mFootViews.keyAt(position - getHeadersCount() - getRealItemCount());
        }
        return mInnerAdapter.getItemViewType(position - getHeadersCount());
    }
}
