package qsbk.app.qarticle.base.cells;

import android.view.View;

import qsbk.app.R;
import qsbk.app.common.widget.BaseCell;
import qsbk.app.model.im.GroupRecommend;

/**
 * The group recommendation card placed among posts; it is redrawn when a new recommendation
 * is published.
 */
public class GroupRecommendQiushiCell extends BaseCell {
    private GroupRecommend mGroupRecommend;

    @Override
    public void onCreate() {
        setCellView(R.layout.cell_group_recommend);
    }

    public void onNewGroupRecommend(GroupRecommend groupRecommend) {
        mGroupRecommend = groupRecommend;
    }

    @Override
    public void onUpdate() {
        if (getItem() instanceof GroupRecommend && mGroupRecommend == null) {
            mGroupRecommend = (GroupRecommend) getItem();
        }
        getCellView().setVisibility(mGroupRecommend == null ? View.GONE : View.VISIBLE);
    }
}
