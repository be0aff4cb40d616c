/*
 * ItemCell with identical binding and click handling, inflated from my_profile_item_thin instead.
 */
package qsbk.app.me.profile;

import qsbk.app.R;

public class ItemThinCell extends ItemCell {
    public static int ITEM_TYPE = R.layout.my_profile_item_thin;

    @Override
    public int getLayoutId() {
        return ITEM_TYPE;
    }
}
