/*
 * A cell that only inflates a fixed layout. onUpdate binds nothing, so every item it shows looks
 * identical.
 */
package qsbk.app.common.widget.qiuyoucircle;

import qsbk.app.R;
import qsbk.app.common.widget.BaseCell;

public class TreeHoleBannerCell extends BaseCell {
    @Override
    public void onCreate() {
        setCellView(getLayoutId());
    }

    @Override
    public void onUpdate() {

    }

    private int getLayoutId() {
        return R.layout.tree_hole;
    }
}
