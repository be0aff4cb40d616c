/*
 * Supplies ListViewStrategy with the player view inside each circle list row, read from the holder
 * stored as the row's tag.
 */
package qsbk.app.business.media.common.autoplay.strategy;

import android.view.View;
import android.widget.ListView;

import qsbk.app.business.media.common.autoplay.AutoPlayHelper;
import qsbk.app.common.widget.qiuyoucircle.NormalCell;
import qsbk.app.qycircle.base.cell.ForwardCell;

public class CircleStrategy extends ListViewStrategy {
    public CircleStrategy(AutoPlayHelper helper, ListView listView) {
        super(helper, listView);
    }

    @Override
    protected View getVideoFromItemView(View view) {
        if (view == null) {
            return null;
        }
        Object tag = view.getTag();
        if (tag != null && tag instanceof NormalCell) {
            NormalCell normalCell = (NormalCell) tag;
            // Video articles use the video player view and other articles the GIF-video view; a
            // forward cell uses its original article's players and yields null when it has no
            // original.
            return normalCell.circleArticle.isVideoArticle() ? normalCell.playerView : normalCell.gIfVideoPlayerView;

        } else if (tag != null && tag instanceof ForwardCell) {
            ForwardCell forwardCell = (ForwardCell) tag;
            if (forwardCell.getOriginCircleArticle() != null) {
                return forwardCell.getOriginCircleArticle().isVideoArticle() ? forwardCell.originalVideoPlayer : forwardCell.originalgIfVideoPlayerView;
            }
        }
        return null;
    }
}
