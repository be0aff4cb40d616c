/*
 * Renders the recommendation into the cell's TextView as a title line followed by one group name
 * per line. The data comes from onNewGroupRecommend or, when nothing is set yet, from the bound
 * list item during onUpdate. The first value seen stays until onNewGroupRecommend replaces it.
 * With neither, the cell is hidden.
 */
package qsbk.app.qarticle.base.cells;

import android.view.View;
import android.widget.TextView;

import qsbk.app.R;
import qsbk.app.common.widget.BaseCell;
import qsbk.app.model.im.GroupInfo;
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
        // Only stores the value; the text changes on the next onUpdate.
        mGroupRecommend = groupRecommend;
    }

    @Override
    public void onUpdate() {
        // The list item is used only while no recommendation is held, so a value passed to
        // onNewGroupRecommend wins over the item.
        if (getItem() instanceof GroupRecommend && mGroupRecommend == null) {
            mGroupRecommend = (GroupRecommend) getItem();
        }
        getCellView().setVisibility(mGroupRecommend == null ? View.GONE : View.VISIBLE);
        if (mGroupRecommend != null) {
            // The title, then one line a recommended group.
            StringBuilder text = new StringBuilder(getCellView().getContext().getString(R.string.group_recommend_title));
            for (GroupInfo group : mGroupRecommend.groups) {
                text.append('\n').append(group.name);
            }
            ((TextView) getCellView()).setText(text);
        }
    }
}
