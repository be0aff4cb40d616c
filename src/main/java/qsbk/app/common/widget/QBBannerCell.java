/*
 * Renders a QBBanner item as a list cell: onCreate inflates the layout and caches its views, which
 * onUpdate then fills with the current item's title, image and ad tag. A click hands the scenario
 * name and position to the banner's own jump logic, and the volume and weekly views are always
 * hidden.
 */
package qsbk.app.common.widget;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import qsbk.app.R;
import qsbk.app.image.FrescoImageloader;
import qsbk.app.model.qarticle.QBBanner;
import qsbk.app.utils.TileBackground;
import qsbk.app.utils.Util;

public class QBBannerCell extends BaseCell {
    private String mScenarioName;

    public QBBannerCell(String scenarioName) {
        mScenarioName = scenarioName;
    }

    @Override
    public void onCreate() {
        setCellView(R.layout.cell_qiushi_banner_cell);
        volContainerView = findViewById(R.id.vol_container);
        weeklyImage = findViewById(R.id.weekly);
        titleView = findViewById(R.id.title);
        imageView = findViewById(R.id.image);
        subTitleView = findViewById(R.id.desc);
        mAdMark = findViewById(R.id.ad_mark);
    }

    View volContainerView;
    ImageView weeklyImage;
    TextView titleView;
    QBThemeImageView imageView;
    TextView subTitleView;
    private TextView mAdMark;

    @Override
    public void onUpdate() {
        // The item must be a QBBanner; any other type fails this cast.
        final QBBanner banner = (QBBanner) getItem();
        // An empty or null title collapses the title row instead of leaving a blank gap.
        titleView.setVisibility(TextUtils.isEmpty(banner.title) ? View.GONE : View.VISIBLE);
        titleView.setText(banner.title);
        volContainerView.setVisibility(View.GONE);
        weeklyImage.setVisibility(View.GONE);

        FrescoImageloader.displayImage(imageView, banner.imageUrl, TileBackground.getBackgroud(getContext(),
                TileBackground.BgImageType.ARTICLE), null);

        getCellView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                banner.jumpTo(Util.getActivityOrContext(v), mScenarioName, position);
            }
        });
        // Only a type equal to "ad" shows the ad tag; null or any other type hides it.
        mAdMark.setVisibility(TextUtils.equals(banner.type, "ad") ? View.VISIBLE : View.GONE);
    }

}
