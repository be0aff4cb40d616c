/*
 * Picks the player in the RecyclerView item whose vertical centre lies closest to the centre of
 * the list area. The layout manager and a vertical OrientationHelper are captured in the
 * constructor, so the layout manager must be set before this strategy is built, and a later
 * replacement is not seen. findCenterView measures children through them, and the subclass turns
 * the chosen item view into a PlayWidget.
 */
package qsbk.app.business.media.common.autoplay.strategy;

import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import qsbk.app.business.media.common.autoplay.AutoPlayHelper;
import qsbk.app.business.media.video.PlayWidget;

public abstract class RecyclerViewStrategy extends AutoPlayStrategy {

    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private OrientationHelper mVerticalHelper;

    public RecyclerViewStrategy(AutoPlayHelper helper, RecyclerView recyclerView) {
        super(helper);
        mRecyclerView = recyclerView;
        mLayoutManager = mRecyclerView.getLayoutManager();
        if (mLayoutManager == null) {
            throw new NullPointerException("RecyclerView must set LayoutManager first");
        }
        this.mVerticalHelper = OrientationHelper.createVerticalHelper(mLayoutManager);
    }

    @Override
    public boolean isAutoPlayEnable() {
        // Enabled as soon as the adapter has items, even before any child is laid out;
        // findTargetPlayWidgetOnScreen separately checks the child count.
        return mRecyclerView != null && mRecyclerView.getAdapter() != null && mRecyclerView.getAdapter().getItemCount() > 0;
    }

    /***获取最靠近中间的item中的播放器 */
    @Override
    public PlayWidget findTargetPlayWidgetOnScreen() {
        if (mRecyclerView != null && mRecyclerView.getChildCount() != 0) {
            View view = findCenterView();
            // The subclass gets the centred item view and may return null if that item holds no
            // player.
            return findPlayWidgetFromItemView(view);
        }
        return null;
    }

    private View findCenterView() {
        RecyclerView.LayoutManager layoutManager = mLayoutManager;
        final int childCount = layoutManager.getChildCount();
        if (childCount == 0) {
            return null;
        }
        View closestChild = null;
        final int center;
        // With clip-to-padding the centre is the middle of the padded area, e.g. top padding 20
        // and total space 800 give 420; without it the centre is half the end coordinate.
        if (layoutManager.getClipToPadding()) {
            center = mVerticalHelper.getStartAfterPadding() + mVerticalHelper.getTotalSpace() / 2;
        } else {
            center = mVerticalHelper.getEnd() / 2;
        }
        int absClosest = Integer.MAX_VALUE;

        for (int i = 0; i < childCount; i++) {
            final View child = layoutManager.getChildAt(i);
            // Decorated start and measurement include item decorations and margins.
            int childCenter = mVerticalHelper.getDecoratedStart(child)
                    + (mVerticalHelper.getDecoratedMeasurement(child) / 2);
            int absDistance = Math.abs(childCenter - center);

            /** if child center is closer than previous closest, set it as closest  **/
            if (absDistance < absClosest) {
                absClosest = absDistance;
                closestChild = child;
            }
        }
        return closestChild;
    }

    public abstract PlayWidget findPlayWidgetFromItemView(View view);
}
