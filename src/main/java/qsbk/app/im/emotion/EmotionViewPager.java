/*
 * Turns a map of emotion groups into pages of at most mPerPageCount emotions, each shown as an
 * EmotionGridView whose column count comes from the per-page and row counts. Pages never mix
 * groups, so a group's last page holds only its remainder. setDatas rebuilds the pages and
 * installs a fresh adapter, so the counts must be set before it is called. An attached DotView
 * follows the page count and the selected page.
 */
package qsbk.app.im.emotion;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import qsbk.app.common.widget.DotView;
import qsbk.app.im.ChatMsgEmotionData;

/**
 * The emotion keyboard: each group of emotions split into pages of perPageCount, in rowCount
 * rows, with page dots.
 */
public class EmotionViewPager extends ViewPager {

    /**
     * Each entry is a subList view of a group list passed to setDatas, not a copy, so those lists
     * should not be structurally changed while they are shown.
     */
    private final List<List<ChatMsgEmotionData>> mPages = new ArrayList<>();
    private EmotionGridView.OnEmotionItemClickListener mListener;
    private DotView mDotView;
    private int mEmotionType;
    private int mPerPageCount = 28;
    private int mRowCount = 4;

    public EmotionViewPager(Context context) {
        this(context, null);
    }

    public EmotionViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (mDotView != null) {
                    mDotView.setSelectedDot(position);
                }
            }
        });
    }

    public void setOnEmotionClickListener(EmotionGridView.OnEmotionItemClickListener listener) {
        mListener = listener;
    }

    /** 1: the post and comment emotions. */
    public void setEmotionType(int type) {
        mEmotionType = type;
    }

    public int getEmotionType() {
        return mEmotionType;
    }

    public void setPerPageCount(int count) {
        // Clamped to at least 1, which also keeps the paging loop in setDatas from stepping by
        // zero.
        mPerPageCount = Math.max(1, count);
    }

    public void setRowCount(int count) {
        // Clamped to at least 1, so the column division in instantiateItem never divides by zero.
        mRowCount = Math.max(1, count);
    }

    public void setDotView(DotView dotView) {
        mDotView = dotView;
        if (mDotView != null) {
            // Brings the dots in line with the current page count and position; setDatas calls
            // this again after rebuilding the pages.
            mDotView.setDotCount(mPages.size());
            mDotView.setSelectedDot(getCurrentItem());
        }
    }

    public void setDatas(Map<String, List<ChatMsgEmotionData>> groups) {
        mPages.clear();
        if (groups != null) {
            // Page order follows the map's iteration order.
            for (List<ChatMsgEmotionData> group : groups.values()) {
                // Example: a group of 60 with 28 per page gives pages 0-27, 28-55 and 56-59.
                for (int i = 0; i < group.size(); i += mPerPageCount) {
                    mPages.add(group.subList(i, Math.min(group.size(), i + mPerPageCount)));
                }
            }
        }
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mPages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                EmotionGridView grid = new EmotionGridView(container.getContext());
                // The ceiling of perPageCount / rowCount: 28 per page in 4 rows gives (28 + 3) / 4
                // = 7 columns.
                grid.setNumColumns((mPerPageCount + mRowCount - 1) / mRowCount);
                grid.setData(mPages.get(position));
                // mListener is read when the page is created, so a listener set later reaches only
                // the pages created after that.
                grid.setOnEmotionItemClickListener(mListener);
                container.addView(grid);
                return grid;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        setDotView(mDotView);
    }
}
