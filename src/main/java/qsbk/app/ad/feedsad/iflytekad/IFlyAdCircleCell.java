/*
 * The same ad cell as IFlyAdCell, inflated from the circle-feed layout instead.
 */
package qsbk.app.ad.feedsad.iflytekad;

import qsbk.app.R;

public class IFlyAdCircleCell extends IFlyAdCell {
    @Override
    public int getLayoutId() {
        return R.layout.cell_circle_ifly_ad;
    }
}
