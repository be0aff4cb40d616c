/*
 * Lays out views supplied by a ListAdapter in a single horizontal row, keeping only as many as fit
 * the available width. onMeasure pulls views one by one through prepareView, which passes the
 * child already at that index as convertView, then measures each child with its margins and
 * detaches the first child that overflows along with every child after it. onLayout places the
 * remaining children left to right, vertically centred, and makes any child past the right padding
 * invisible. Setting an adapter, or any change it reports, requests a new layout, so the children
 * are rebuilt on the next measure pass.
 */
package qsbk.app.common.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;

public class LinearReactiveLayout extends ViewGroup {

    /**
     * Source of child views; null means getCount is 0 and nothing is measured or laid out.
     */
    private ListAdapter adapter;

    public LinearReactiveLayout(Context context) {
        super(context);
        init();
    }

    public LinearReactiveLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LinearReactiveLayout(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * In edit mode this installs a sample adapter of numbered TextViews with 10dp padding. Its
     * count is Integer.MAX_VALUE, so the measure loop ends only when the width check breaks it.
     */
    public void init() {
        removeAllViews();

        if (isInEditMode()) {
            adapter = new BaseAdapter() {

                public Object getItem(int position) {
                    return position;
                }

                public View getView(int position, View convertView, ViewGroup parent) {
                    TextView v = new TextView(getContext());
                    v.setText("Item " + position);
                    v.setTextSize(16);

                    int p = (int)(10 * getResources().getDisplayMetrics().density);
                    v.setPadding(p, p, p, p);

                    return v;
                }

                public int getCount() {
                    return Integer.MAX_VALUE;
                }

                public long getItemId(int position) {
                    return position;
                }
            };
        }
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        // no width given: use a large bound instead
        if (widthSize == 0) {
            // 1 << 20 is 1048576 pixels. This keeps the stageWidth check meaningful when the spec
            // carries no size.
            widthSize = 1 << 20;
        }

        final int horizontalPadding = getPaddingLeft() + getPaddingRight();
        final int verticalPadding = getPaddingTop() + getPaddingBottom();

        // From here widthSize is the content width that the summed child widths and margins are
        // compared against.
        widthSize -= horizontalPadding;

        int measuredWidth = 0, measuredHeight = 0;
        View child;
        LayoutParams p;

        for (int i = 0; i < getCount(); ++i) {
            child = prepareView(i);

            if (child.getVisibility() == GONE) {
                continue;
            }

            // Margin casts assume the params are MarginLayoutParams, which the
            // generateLayoutParams overrides supply.
            p = (MarginLayoutParams)child.getLayoutParams();

            if (p == null) {
                p = (MarginLayoutParams)generateDefaultLayoutParams();
                child.setLayoutParams(p);
            }

            final int hsegMargin = ((MarginLayoutParams)p).leftMargin
                    + ((MarginLayoutParams)p).rightMargin;
            final int vsegMargin = ((MarginLayoutParams)p).topMargin
                    + ((MarginLayoutParams)p).bottomMargin;

            child.measure(
                    getChildMeasureSpec(widthMeasureSpec, horizontalPadding
                            + hsegMargin, p.width),
                    getChildMeasureSpec(heightMeasureSpec, verticalPadding
                            + vsegMargin, p.height));

            // Running row width including this child's margins. For example, with content width
            // 280 and children 100 wide with 10 margin per side, the sums are 120 and 240, then
            // 360 for the third child, which triggers the break.
            final int stageWidth = child.getMeasuredWidth() + measuredWidth
                    + hsegMargin;

            if (stageWidth > widthSize) {
                // no room for this child: drop it and any after it
                clearView(i);
                break;
            }

            // The row height is the tallest visible child plus its vertical margins.
            measuredHeight = Math.max(measuredHeight, child.getMeasuredHeight()
                    + vsegMargin);
            measuredWidth = stageWidth;
        }

        // resolveSize lets an EXACTLY or AT_MOST spec override or cap the summed size.
        setMeasuredDimension(
                resolveSize(measuredWidth + horizontalPadding,
                        widthMeasureSpec),
                resolveSize(measuredHeight + verticalPadding, heightMeasureSpec));
    }

    /**
     * Returns the adapter's view for index and makes sure it is the child at that index. If the
     * adapter recycled the old child, the hierarchy is left as is. Otherwise the old child is
     * detached and replaced.
     */
    private View prepareView(int index) {
        View old = null;

        if (index < getChildCount()) {
            old = getChildAt(index);
        }

        View v = adapter.getView(index, old, this);

        if (v != old) {
            if (old != null) {
                detachViewFromParent(old);
            }

            LayoutParams p = v.getLayoutParams();

            if (p == null) {
                p = generateDefaultLayoutParams();
            }

            // The view is inserted at the index being prepared, so later children keep their
            // positions. addViewInLayout is used so that adding the
            // view does not request another layout while measuring.
            addViewInLayout(v, index, p, true);
        }

        return v;
    }

    /**
     * Passing the current adapter again does nothing. Otherwise all children are detached, the
     * observer moves from the old adapter to the new one, and a layout is requested to rebuild the
     * row.
     */
    public void setAdapter(ListAdapter la) {
        if (adapter != la) {
            clearView(0);

            if (adapter != null) {
                adapter.unregisterDataSetObserver(observer);
            }

            if (la != null) {
                la.registerDataSetObserver(observer);
            }

            adapter = la;
            requestLayout();
        }
    }

    private int getCount() {
        return adapter == null ? 0 : adapter.getCount();
    }

    /**
     * Detaches every child from index to the end. An index at or beyond getChildCount detaches
     * nothing.
     */
    private void clearView(int index) {
        int toDelete = getChildCount() - index;

        if (toDelete > 0) {
            detachViewsFromParent(index, toDelete);
        }
    }

    /**
     * Children are placed in child order, each starting after the previous one's right margin, and
     * the row does not wrap.
     */
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int count = getChildCount();
        final int parentTop = getPaddingTop();
        int childLeft = getPaddingLeft();
        View child;
        LayoutParams p;
        int childHeight;
        int childTop;
        int i;

        for (i = 0; i < count; i++) {
            child = getChildAt(i);

            if (child.getVisibility() == GONE) {
                continue;
            }

            p = child.getLayoutParams();
            childHeight = child.getMeasuredHeight();
            // Centres the child in the full measured height, so a 40px child in a 60px row gets a
            // top of 10.
            childTop = (getMeasuredHeight() - childHeight) / 2;

            childLeft += ((MarginLayoutParams)p).leftMargin;

            final int nextLeft = childLeft + child.getMeasuredWidth();

            // The right edge is checked against the width minus the right padding, since childLeft
            // already includes the left padding. A child that fails
            // this check is not laid out and keeps no slot, so childLeft does not advance.
            if (nextLeft <= getMeasuredWidth() - getPaddingRight()) {
                child.layout(childLeft, childTop, nextLeft, childTop
                        + childHeight);
                childLeft = nextLeft + ((MarginLayoutParams)p).rightMargin;
            } else {
                // hide children that don't fit
                child.setVisibility(INVISIBLE);
                VdsAgent.onSetViewVisibility(child, INVISIBLE);
            }
        }
    }

    /**
     * Together with the two generateLayoutParams overrides, this makes params passed in from XML
     * or code MarginLayoutParams.
     */
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    public LayoutParams generateLayoutParams(AttributeSet attr) {
        return new MarginLayoutParams(getContext(), attr);
    }

    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return !checkLayoutParams(p) ? new MarginLayoutParams(p) : p;
    }

    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
    }

    /**
     * Any data change or invalidation from the adapter triggers a layout only, and the views are
     * fetched again in onMeasure.
     */
    private final DataSetObserver observer = new DataSetObserver() {

        public void onInvalidated() {
            super.onInvalidated();
            requestLayout();
        }

        public void onChanged() {
            super.onChanged();
            requestLayout();
        }
    };
}
