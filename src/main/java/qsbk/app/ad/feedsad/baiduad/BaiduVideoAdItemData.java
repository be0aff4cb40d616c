/*
 * Wraps one Baidu NativeResponse as a video feed ad item. init copies the icon, image, title,
 * description, video URL and main picture size from the response, and works out the same
 * screen-based image box as the list cell. Most overridden getters instead read the response live
 * through getRef. onShow and onClick each send one statistic per item, typed "video" or "pic" from
 * the response's material type. Playback events are forwarded to the response's own onStart,
 * onComplete and onError.
 */
package qsbk.app.ad.feedsad.baiduad;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;

import com.baidu.mobad.feeds.BaiduNative;
import com.baidu.mobad.feeds.NativeResponse;

import qsbk.app.R;
import qsbk.app.ad.feedsad.BaseVideoAdItemData;
import qsbk.app.ad.feedsad.FeedsAdStat2;
import qsbk.app.ad.feedsad.StatParams;
import qsbk.app.utils.LogUtil;

public class BaiduVideoAdItemData extends BaseVideoAdItemData {

	private static final String TAG = "BaiduAd";

	public int mAdId;
	private String mAdDesc;
	private String mAdTitle;
	/**
	 * Guard flags so that the show and click statistics are each sent at most once per item.
	 */
	private boolean isShowReported = false;
	private boolean isClickReported = false;

	private String videoUrl;
	private int width;
	private int height;
	private String mLogoImageUrl;
	private String mMainImageUrl;
	private double mStarLevel;
	private int mPersonNum;

	private int mImageWidth;
	private int mImageHeight;
	private int mRequestWidth;
	private int mMaxHeight;
	private NativeResponse mBaiduNativeResponse;
	private BaiduNative mBaiduNative;
	private StatParams mStatParams;
	private Context mContext;
	private boolean isVideo = true;
	private int mStaus = 1;

	public BaiduVideoAdItemData(Context context, StatParams params) {
		mContext = context;
		// Keeps what type("pic") returns, so statistics default to the picture type until onShow
		// or onClick re-reads the material type.
		mStatParams = params.type("pic");
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public NativeResponse getRef() {
		return mBaiduNativeResponse;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public String getmLogoImageUrl() {
		return mLogoImageUrl;
	}

	public String getmAdTitle() {
		// Concatenation always yields a String, so a null title comes back as the text "null".
		return "" + mAdTitle;
	}

	public String getmAdDesc() {
		return mAdDesc;
	}

	public String getmMainImageUrl() {
		return mMainImageUrl;
	}

	/**
	 * Must run before the cached getters are used; until then they return null or zero and getRef
	 * returns null.
	 */
	public void init(BaiduNative baiduNative, NativeResponse nativeResponse) {
		this.mBaiduNative = baiduNative;
		this.mBaiduNativeResponse = nativeResponse;

		mLogoImageUrl = mBaiduNativeResponse.getIconUrl();
		mMainImageUrl = mBaiduNativeResponse.getImageUrl();
		// App-download ads use the brand name as the title and the ad title as the description;
		// other ads use title and description, falling back to the title when the description is
		// empty.
		mAdTitle = mBaiduNativeResponse.isDownloadApp() ? mBaiduNativeResponse.getBrandName() : mBaiduNativeResponse.getTitle();
		mAdDesc = mBaiduNativeResponse.isDownloadApp() ? mBaiduNativeResponse.getTitle() : mBaiduNativeResponse.getDesc();
		if (TextUtils.isEmpty(mAdDesc)) {
			mAdDesc = mBaiduNativeResponse.getTitle();
		}

		videoUrl = mBaiduNativeResponse.getVideoUrl();
		width = mBaiduNativeResponse.getMainPicWidth();
		height = mBaiduNativeResponse.getMainPicHeight();

		Resources r = mContext.getResources();
		DisplayMetrics displayMetrics = r.getDisplayMetrics();
		// Same box as the list cell: screen width minus two margins, height capped at 1.5 screens,
		// aspect 1.6:1.
		mRequestWidth = displayMetrics.widthPixels - r.getDimensionPixelSize(R.dimen.profile_item_margin) * 2;
		mMaxHeight = (int) (displayMetrics.heightPixels * 1.5);
		mImageWidth = mRequestWidth;
		mImageHeight = (int) (mImageWidth / 1.6f);
	}

	@Override
	public void onShow(View widget, int position) {
		// 只通知一次，保证统计没有混乱
		if (isShowReported)
			return;

		if (mBaiduNativeResponse != null) {
			// Material type "video" marks the statistic as video; anything else, including null,
			// marks it as pic.
			mStatParams.type(TextUtils.equals("video", mBaiduNativeResponse.getAdMaterialType()) ? "video" : "pic");
		}
		FeedsAdStat2.onShow(mStatParams.pos(position));
		isShowReported = true;
	}

	/**
	 * Reads the raw response title, not mAdTitle, so the brand-name substitution in init only
	 * shows through getmAdTitle.
	 */
	@Override
	public String getTitle() {
		return getRef() != null ? getRef().getTitle() : null;
	}

	@Override
	public String getDesc() {
		return getRef() != null ? getRef().getDesc() : null;
	}

	@Override
	public String getImage() {
		return getRef() != null ? getRef().getImageUrl() : null;
	}

	@Override
	public String getIcon() {
		return getRef() != null ? getRef().getIconUrl() : null;
	}

	@Override
	public boolean isDownload() {
		return getRef() != null ? getRef().isDownloadApp() : false;
	}

	@Override
	public void onClick(View widget, int position) {
		// Logs on every click, before the once-only check.
		LogUtil.w("baiduVideo: onClick");
		if (isClickReported)
			return;

		if (mBaiduNativeResponse != null) {
			mStatParams.type(TextUtils.equals("video", mBaiduNativeResponse.getAdMaterialType()) ? "video" : "pic");
		}
		FeedsAdStat2.onClick(mStatParams.pos(position));
		isClickReported = true;
	}

	@Override
	public String getFrom() {
		return "本广告由百度广告提供";
	}

	@Override
	public StatParams getStatParams() {
		return mStatParams;
	}

	public boolean isVideo() {
		return isVideo;
	}

	public void setVideo(boolean isVideo) {
		this.isVideo = isVideo;
	}

	@Override
	public String getVideo() {
		// Returns an empty string rather than null when there is no response.
		return getRef() != null ? getRef().getVideoUrl() : "";
	}

	@Override
	public float getVideoAspectRatio() {
		if (getRef() != null) {
			// A zero or negative height is treated as 1 to avoid dividing by zero, e.g. 1280×720
			// gives about 1.78 and 1280×0 gives 1280; without a response the ratio is 1.
			int mainPicHeight = getRef().getMainPicHeight();
			if (mainPicHeight <= 0)
				mainPicHeight = 1;
			return 1.0f * getRef().getMainPicWidth() / mainPicHeight;
		}
		return 1;
	}

	@Override
	public void onVideoProgress(int millisecond) {
	}

	public void onVideoResume() {
	}

	@Override
	public void onStart(Context context) {
		// Playback callbacks are dropped while no response is attached.
		if (getRef() != null) {
			LogUtil.w("baiduVideo: onStart");
			getRef().onStart(context);
		}
	}

	@Override
	public void onVideoPlayComplete(Context context) {
		if (getRef() != null) {
			LogUtil.w("baiduVideo: onVideoPlayComplete");
			getRef().onComplete(context);
		}
	}

	@Override
	public void onError(Context context, int errorType, int errorCode) {
		if (getRef() != null) {
			LogUtil.w("baiduVideo: onError");
			getRef().onError(context, errorType, errorCode);
		}
	}

	public void onPause() {
	}

	@Override
	public String getBtnDesc() {
		return "点击查看";
	}

	public boolean isValid() {
		return false;
	}

}
