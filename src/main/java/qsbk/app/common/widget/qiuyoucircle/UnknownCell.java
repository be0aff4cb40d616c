/*
 * A fallback cell that shows an EmptyView and binds nothing, so items that use it display nothing.
 */
package qsbk.app.common.widget.qiuyoucircle;

import qsbk.app.common.widget.BaseCell;
import qsbk.app.common.widget.EmptyView;

public class UnknownCell extends BaseCell {

    @Override
    public void onCreate() {
        setCellView(new EmptyView(getContext()));
    }

    @Override
    public void onUpdate() {

    }

}
