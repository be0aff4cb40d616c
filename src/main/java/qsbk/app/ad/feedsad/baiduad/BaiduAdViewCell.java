/*
 * Renders one Baidu feed ad inside a recycler list and reports its clicks and exposures. onCreate
 * binds the child views and works out the image box from the screen size once. onUpdate then fills
 * in the texts, theme colours and images from the bound BaiduAdItemData, wires the click handler
 * and resizes the image view. A download ad on a network that FeedsAdUtils says needs confirmation
 * opens a dialog before the click is forwarded; every other click goes straight to handleClick
 * plus the medal report. onShowOnScreen forwards the exposure to the item with the cell's
 * position.
 */
package qsbk.app.ad.feedsad.baiduad;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import qsbk.app.R;
import qsbk.app.ad.feedsad.FeedsAdUtils;
import qsbk.app.common.widget.BaseRecyclerCell;
import qsbk.app.common.widget.RatingView;
import qsbk.app.image.FrescoImageloader;
import qsbk.app.utils.DebugUtil;
import qsbk.app.utils.HttpUtils;
import qsbk.app.utils.ReportAdForMedalUtil;
import qsbk.app.utils.TileBackground;
import qsbk.app.utils.UIHelper;

public class BaiduAdViewCell extends BaseRecyclerCell {
	private static final String TAG = "BaiduAd";
	/**
	 * View references looked up in onCreate; onUpdate and onShowOnScreen rely on onCreate having
	 * run first.
	 */
	ImageView mAdIV;
	TextView mDescTV;
	TextView mDownLoadTV;
	ImageView mLogoIV;
	TextView mPlayersTV;
	RatingView mStarRV;
	TextView mTitleTV;
	RelativeLayout mAdView;

	@Override
	public void onCreate() {
		super.onCreate();
		UIHelper.setCornerAfterLollipop(findViewById(R.id.fl_image), UIHelper.dip2px(getContext(), 5.0f));
		mAdIV = findViewById(R.id.image);
		mDescTV = findViewById(R.id.content);
		mDownLoadTV = findViewById(R.id.downbt);
		mLogoIV = findViewById(R.id.userIcon);
		mPlayersTV = findViewById(R.id.players);
		mStarRV = findViewById(R.id.ratting);
		mTitleTV = findViewById(R.id.userName);
		mAdView = findViewById(R.id.mainLayout);
		Resources r = getContext().getResources();
		DisplayMetrics displayMetrics = r.getDisplayMetrics();
		// The image spans the screen width minus the item margin on both sides, e.g. a 1080 px
		// screen with a 30 px margin gives 1020.
		mRequestWidth = displayMetrics.widthPixels - r.getDimensionPixelSize(R.dimen.profile_item_margin) * 2;
		// Upper bound for the image height is one and a half screen heights, e.g. 2880 for a 1920
		// px tall screen.
		mMaxHeight = (int) (displayMetrics.heightPixels * 1.5);
		mImageWidth = mRequestWidth;
		// Fixed 1.6:1 box: 1020 / 1.6 = 637.5, truncated to 637.
		mImageHeight = (int) (mImageWidth / 1.6f);
	}

	@Override
	public int getLayoutId() {
		return R.layout.feeds_baidu;
	}

	private int mRequestWidth;
	private int mMaxHeight;
	/**
	 * Download-state code passed to getStatus; it starts at 1, which maps to the plain download
	 * label.
	 */
	private int mStaus = 1;

	@Override
	public void onUpdate() {
		final BaiduAdItemData baiduAdItemData = (BaiduAdItemData) getItem();
		if (baiduAdItemData == null) {
			return;
		}
		// Button theme colours are only applied while the cell still has a context.
		if (getContext() != null) {
			if (UIHelper.isNightTheme()) {
				mDownLoadTV.setBackgroundColor(UIHelper.getColor(R.color.downbt_background_night));
				mDownLoadTV.setTextColor(UIHelper.getColor(R.color.downbt_text_color_night));
			} else {
				mDownLoadTV.setBackgroundColor(UIHelper.getColor(R.color.downbt_background));
				mDownLoadTV.setTextColor(UIHelper.getColor(R.color.downbt_text_color));
			}
		}

		// The listener is replaced on every update so that it closes over the item currently bound
		// to this cell.
		mAdView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				DebugUtil.debug(TAG, "mAdView click, isDownload=" + baiduAdItemData.isDownload() + ",isWifi=" + HttpUtils.isWifi(getContext()));
				if (baiduAdItemData.isDownload()) {
					final String network = HttpUtils.getNetwork(getContext());
					// When confirmation is needed, the click and the medal report wait for the
					// positive button; cancelling only dismisses the dialog.
					if (!FeedsAdUtils.notNeedShowConfirm(network)) {
						AlertDialog dialog = new AlertDialog.Builder(getContext()).setTitle("温馨提示").setCancelable(true).setMessage("当前为" + network + "网络，开始下载应用？").setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).setPositiveButton("确认", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								baiduAdItemData.handleClick(v);
								dialog.dismiss();
								ReportAdForMedalUtil.report(ReportAdForMedalUtil.AD_PROVIDER.BAIDU, ReportAdForMedalUtil.AD_TYPE.QIUSHILIST);
							};
						}).create();
						dialog.show();
					} else {
						baiduAdItemData.handleClick(v);
						ReportAdForMedalUtil.report(ReportAdForMedalUtil.AD_PROVIDER.BAIDU, ReportAdForMedalUtil.AD_TYPE.QIUSHILIST);

					}
				} else {
					baiduAdItemData.handleClick(v);
					ReportAdForMedalUtil.report(ReportAdForMedalUtil.AD_PROVIDER.BAIDU, ReportAdForMedalUtil.AD_TYPE.QIUSHILIST);
				}
				// Runs after either branch, so the item's own click statistic is sent even while
				// the confirmation dialog is still open or is later cancelled.
				baiduAdItemData.onClick(v, position);
			}
		});
		mPlayersTV.setText(baiduAdItemData.getFrom());
		if (baiduAdItemData.isDownload()) {
			mDownLoadTV.setText(getStatus(mStaus));
		} else {
			// Ads that are not app downloads get a fixed view label instead of a download state.
			mDownLoadTV.setText("查看");
		}
		mDescTV.setText(baiduAdItemData.getDesc());
		mTitleTV.setText(baiduAdItemData.getTitle());
		FrescoImageloader.displayAvatar(mLogoIV, baiduAdItemData.getIcon());
		// A tiled ad background is used as the placeholder while Fresco loads the main image.
		final Drawable backgroud = TileBackground.getBackgroud(mAdIV.getContext(), TileBackground.BgImageType.AD);
		FrescoImageloader.displayImage(mAdIV, baiduAdItemData.getImage(), backgroud);
		// The impression is recorded against the whole ad layout on every bind.
		baiduAdItemData.recordImpression(mAdView);
		setImageViewLayoutParam(mAdIV);
	}

	/**
	 * Maps download-state codes 0 to 4 to string resources; any other code returns null.
	 */
	private String getStatus(int status) {
		String statusStr = null;
		switch (status) {
		case 4:
			statusStr = getContext().getResources().getString(R.string.click_to_start);
			break;
		case 3:
			statusStr = getContext().getResources().getString(R.string.click_to_install);
			break;
		case 2:
			statusStr = getContext().getResources().getString(R.string.downloading);
			break;
		case 1:
			statusStr = getContext().getResources().getString(R.string.download);
			break;
		case 0:
			statusStr = getContext().getResources().getString(R.string.try_agin);
			break;

		default:
			break;
		}
		return statusStr;
	}

	@Override
	public void onShowOnScreen(View widget) {
		super.onShowOnScreen(widget);
		final BaiduAdItemData item = (BaiduAdItemData) getItem();
		if (item != null) {
			if (mAdView != null) {
				// Uses getPosition() here, while the click handler passes the position field.
				item.onShow(mAdView, getPosition());
			}
		}
	}

	/**
	 * A null view is ignored; otherwise the view gets a fresh RelativeLayout.LayoutParams sized by
	 * caculateImageSize, so margins or rules from the layout XML are not kept.
	 */
	private void setImageViewLayoutParam(ImageView view) {
		if (view == null) {
			return;
		}
		final int[] size = new int[2];
		caculateImageSize(size, mImageWidth, mImageHeight);
		DebugUtil.debug(TAG, "BaiduAdView, setImageViewLayoutParam, mImageWidth=" + mImageWidth + ",mImageHeight=" + mImageHeight);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(size[0], size[1]);
		view.setLayoutParams(layoutParams);
	}

	private void caculateImageSize(int[] size, int imageWidth, int imageHeight) {
		if (size == null) {
			throw new IllegalArgumentException("Param cannot be null.");
		}
		// The ratio scales the given box to mRequestWidth; with the defaults from onCreate the
		// ratio is 1 and the height stays 637.
		final float ratio = ((float) mRequestWidth / imageWidth);
		final int h = (int) (imageHeight * ratio);
		// An mMaxHeight of -1 turns the cap off; otherwise a taller h is clipped, e.g. h 3000 with
		// a cap of 2880 yields 2880.
		final int height = mMaxHeight != -1 && h > mMaxHeight ? mMaxHeight : h;
		size[0] = mRequestWidth;
		size[1] = height;
	}

	/**
	 * Default image box set in onCreate and fed to caculateImageSize on each update.
	 */
	private int mImageWidth;
	private int mImageHeight;

}
