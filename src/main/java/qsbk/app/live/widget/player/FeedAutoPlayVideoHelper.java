/*
 * Picks the auto play target in a grid feed: the first visible child whose video view is fully
 * within the list height and at least 90% visible. The layout manager is cast to
 * GridLayoutManager, so the list must use one.
 */
package qsbk.app.live.widget.player;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 动态加载视频帮助类
 */
public class FeedAutoPlayVideoHelper extends AutoPlayVideoHelper {

    public FeedAutoPlayVideoHelper(int videoViewId) {
        super(videoViewId);
    }

    @Override
    public AutoPlayVideoView findTargetView(RecyclerView.LayoutManager layoutManager) {
        GridLayoutManager linearLayoutManager = (GridLayoutManager) layoutManager;
        int firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();
        final int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
        // Number of visible positions, used as the count of layout children to check, starting
        // from child index 0.
        final int size = lastVisibleItem - firstVisibleItem + 1;
        for (int i = 0; i < size; i++) {
            View view = linearLayoutManager.getChildAt(i);
            if (view == null) continue;
            View v = view.findViewById(mVideoViewId);
            if (!(v instanceof AutoPlayVideoView)) continue;
            // rect.top和rect.bottom分别表示可视的顶点和底部
            Rect rect = new Rect();
            v.getLocalVisibleRect(rect);
            // Skips views clipped above the top, extending past the list height, or less than nine
            // tenths visible. For example, a 300 px view needs at least 270 px showing.
            if (rect.top < 0 || rect.bottom > linearLayoutManager.getHeight() || (rect.bottom - rect.top) < (v.getHeight() * 9 / 10)) {
                continue;
            }

            return (AutoPlayVideoView) v;
        }
        return null;
    }
}
