/*
 * Chooses which video cell in a grid-laid-out RecyclerView should auto-play. findTargetView keeps
 * the previously chosen position while it is still fully visible. Otherwise it takes the only
 * fully visible item, or starts at a random fully visible item and walks round the rest until one
 * has a video path. mLastPlayItemPosition carries the choice from one call to the next.
 * findVideoViewAt turns an adapter position into a child index by subtracting the first visible
 * position.
 */
package qsbk.app.live.widget.player;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.Random;

public class GridAutoPlayVideoHelper extends AutoPlayVideoHelper {
    /**
     * Adapter position of the view last returned by findTargetView; -1 until a view has been
     * chosen.
     */
    private int mLastPlayItemPosition = -1;

    public GridAutoPlayVideoHelper(int videoViewId) {
        super(videoViewId);
    }

    @Override
    public AutoPlayVideoView findTargetView(RecyclerView.LayoutManager layoutManager) {
        if (layoutManager != null) {
            // Any manager that is not a GridLayoutManager makes this cast throw
            // ClassCastException.
            GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            int firstVisibleItemPosition = gridLayoutManager.findFirstVisibleItemPosition();
            int firstCompletelyVisibleItemPosition = gridLayoutManager.findFirstCompletelyVisibleItemPosition();
            int lastCompletelyVisibleItemPosition = gridLayoutManager.findLastCompletelyVisibleItemPosition();

            // For example, items 4 to 7 fully visible gives 7 - 4 + 1 = 4 candidates.
            int nCompletelyVisibleItems = lastCompletelyVisibleItemPosition - firstCompletelyVisibleItemPosition + 1;

            // Stays on the current player as long as its cell is fully on screen, so scrolling
            // does not restart playback in another cell.
            if (firstCompletelyVisibleItemPosition <= mLastPlayItemPosition && mLastPlayItemPosition <= lastCompletelyVisibleItemPosition) {
                AutoPlayVideoView videoView = findVideoViewAt(gridLayoutManager, mLastPlayItemPosition, firstVisibleItemPosition);
                if (videoView != null) {
                    return videoView;
                }
            }
            if (nCompletelyVisibleItems == 1) {
                AutoPlayVideoView videoView = findVideoViewAt(gridLayoutManager, firstCompletelyVisibleItemPosition, firstVisibleItemPosition);
                if (videoView != null) {
                    mLastPlayItemPosition = firstCompletelyVisibleItemPosition;
                    return videoView;
                }
            } else if (nCompletelyVisibleItems > 1) {
                // A random starting offset spreads playback across cells instead of always
                // favouring the top-left one.
                long seed = System.currentTimeMillis();
                Random random = new Random(seed);
                int nInitialShift = random.nextInt(nCompletelyVisibleItems);
                int nShift = nInitialShift;
                for (int i = 0; i < nCompletelyVisibleItems; ++i) {
                    int position = firstCompletelyVisibleItemPosition + nShift;
                    AutoPlayVideoView videoView = findVideoViewAt(gridLayoutManager, position, firstVisibleItemPosition);
                    if (videoView != null) {
                        mLastPlayItemPosition = position;
                        return videoView;
                    }
                    // Wraps the offset so every candidate is tried once. With 4 candidates from
                    // position 4 and an initial shift of 2, the order is 6, 7, 4, 5.
                    nShift = (nShift + 1) % nCompletelyVisibleItems;
                }
            }

        }
        return null;
    }

    private AutoPlayVideoView findVideoViewAt(GridLayoutManager layoutManager, int position, int firstVisibleItemPosition) {
        // RecyclerView children are indexed from the first visible item, so position 6 with first
        // visible 3 is child 3.
        int viewPosition = position - firstVisibleItemPosition;
        View child = layoutManager.getChildAt(viewPosition);
        if (child != null) {
            View videoView = child.findViewById(mVideoViewId);
            if (videoView instanceof AutoPlayVideoView) {
                // Cells whose player has no video path set are skipped, so the caller only gets
                // views that can play.
                if (((AutoPlayVideoView) videoView).hasSetVideoPath()) {
                    return (AutoPlayVideoView) videoView;
                }
            }
        }
        return null;
    }

}
