/*
 * Loop banner cell whose pages are QBBanner items, each rendered by its own QBBannerCell. It also
 * applies optional padding and rounded pager corners when created.
 */
package qsbk.app.common.widget;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import qsbk.app.R;
import qsbk.app.model.qarticle.QBBanner;
import qsbk.app.utils.UIHelper;

public class PagerBannerCell extends LoopBannerCell<QBBanner> {
    static final Rect EMPTY = new Rect();
    public static int LAYOUT_TYPE = R.layout.cell_loop_banner;
    private boolean needCorner = true;
    /**
     * Both flags are read only in onCreate, so setNeedCorner and setPaddingRect must be called
     * before the cell is created to take effect.
     */
    private Rect paddingRect = new Rect();
    private String mScenarioName;

    public PagerBannerCell(String scenarioName) {
        super(scenarioName);
        mScenarioName = scenarioName;
    }

    public void setNeedCorner(boolean need) {
        this.needCorner = need;
    }

    public void setPaddingRect(Rect rect) {
        this.paddingRect = rect;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // An all-zero rect means no padding was set, and the cell view keeps its own padding.
        if (!EMPTY.equals(paddingRect)) {
            getCellView().setPadding(paddingRect.left, paddingRect.top, paddingRect.right,
                    paddingRect.bottom);
        }
        // Corners are rounded by 5dp, or left square when disabled.
        int radius = needCorner ? UIHelper.dip2px(getContext(), 5.0F) : 0;
        UIHelper.setCornerAfterLollipop(mViewPager, radius);
    }

    @Override
    public View createView(ViewGroup viewGroup, QBBanner qbBanner, int position) {
        // Each page gets a fresh QBBannerCell, created and then updated with the banner, and only
        // its view is kept.
        QBBannerCell bannerCell = new QBBannerCell(mScenarioName);
        bannerCell.performCreate(position, viewGroup, qbBanner);
        bannerCell.performUpdate(position, viewGroup, qbBanner);
        return bannerCell.getCellView();
    }

    @Override
    public int getLayoutId() {
        return R.layout.cell_qiushi_banner;
    }

}
