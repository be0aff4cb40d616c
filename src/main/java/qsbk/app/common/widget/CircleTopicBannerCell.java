/*
 * Binds a CircleTopicBanner item into a cell built from cell_circle_topic_banner. onCreate looks
 * up the child views once, and onUpdate, which relies on those references, fills them from the
 * current item each time the cell is bound. Title and subtitle hide when empty, and the vol
 * container and weekly badge show only for weekly banners. picUrl is loaded through Fresco, and a
 * tap on the whole cell hands navigation to the banner's jumpTo.
 */
package qsbk.app.common.widget;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;

import qsbk.app.R;
import qsbk.app.image.FrescoImageloader;
import qsbk.app.model.qycircle.CircleTopicBanner;
import qsbk.app.utils.UIHelper;
import qsbk.app.utils.Util;

public class CircleTopicBannerCell extends BaseCell {
	View volContainerView;
	ImageView weeklyImage;
	TextView titleView;
	ImageView imageView;
	TextView subTitleView;

	@Override
	public void onCreate() {
		setCellView(R.layout.cell_circle_topic_banner);
		volContainerView = findViewById(R.id.vol_container);
		weeklyImage = findViewById(R.id.weekly);
		titleView = findViewById(R.id.title);
		imageView = findViewById(R.id.image);
		subTitleView = findViewById(R.id.desc);
	}

	@Override
	public void onUpdate() {
		final CircleTopicBanner banner = (CircleTopicBanner) getItem();
		// GONE rather than INVISIBLE, so an empty title takes no space; each visibility change is
		// also passed to VdsAgent.
		int titleVisibility = TextUtils.isEmpty(banner.title) ? View.GONE : View.VISIBLE;
		titleView.setVisibility(titleVisibility);
		VdsAgent.onSetViewVisibility(titleView, titleVisibility);
		titleView.setText(banner.title);
		int subTitleVisibility = TextUtils.isEmpty(banner.subTitle) ? View.GONE : View.VISIBLE;
		subTitleView.setVisibility(subTitleVisibility);
		VdsAgent.onSetViewVisibility(subTitleView, subTitleVisibility);
		subTitleView.setText(banner.subTitle);
		int volVisibility = banner.type == CircleTopicBanner.TYPE_WEEKLY ? View.VISIBLE : View.GONE;
		volContainerView.setVisibility(volVisibility);
		VdsAgent.onSetViewVisibility(volContainerView, volVisibility);
		weeklyImage.setVisibility(banner.type == CircleTopicBanner.TYPE_WEEKLY ? View.VISIBLE : View.GONE);
		FrescoImageloader.displayImage(imageView, banner.picUrl, UIHelper.getDefaultImageTileBackground());
		// The listener is set again on every update so it captures the banner now bound; a reused
		// cell therefore jumps to its latest item, not an earlier one.
		getCellView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				VdsAgent.onClick(this, view);
				banner.jumpTo(Util.getActivityOrContext(view));
			}
		});
	}
}
