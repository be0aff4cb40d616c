/*
 * Loads Baidu native feed ads and hands them to the feed as BaiduVideoAdItemData entries. init
 * creates the BaiduNative client with this object as its network listener, and it requests at once
 * only when getRatio() is positive; fetchAd asks again later. Each request raises isFetchingAd,
 * and both onNativeLoad and onNativeFail lower it, so the flag marks a request in flight. Loaded
 * responses are wrapped, appended to the inherited mAdItems and announced to the IFeedsAdLoaded
 * listener; exit destroys the client.
 */
package qsbk.app.ad.feedsad.baiduad;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;

import com.baidu.mobad.feeds.BaiduNative;
import com.baidu.mobad.feeds.NativeErrorCode;
import com.baidu.mobad.feeds.NativeResponse;
import com.baidu.mobad.feeds.RequestParameters;

import java.util.ArrayList;
import java.util.List;

import qsbk.app.QsbkApp;
import qsbk.app.R;
import qsbk.app.ad.feedsad.BaseAdProvider;
import qsbk.app.ad.feedsad.FeedsAdStat2;
import qsbk.app.ad.feedsad.IFeedsAdLoaded;
import qsbk.app.ad.feedsad.StatParams;
import qsbk.app.utils.DebugUtil;

public class BaiduVideoAd extends BaseAdProvider implements BaiduNative.BaiduNativeNetworkListener {
	public final static int BAIDU_ADS_MAX = 6;

	private static final String TAG = BaiduVideoAd.class.getSimpleName();

	private BaiduNative mBaiduNative;
	private Context mContext;
	private IFeedsAdLoaded mFeedsAdLoadedListener;
	/**
	 * Fixed image size of 960 by 640, sent with every request whatever the screen size.
	 */
	private final int BAIDU_AD_IMAGE_REQUEST_WIDTH = 960;
	private final int BAIDU_AD_IMAGE_REQUEST_HEIGHT = 640;
	private static final String VideoAdId = "";
	private int type = IMAGE_TYPE;
	private static final int IMAGE_TYPE = 0;
	private static final int VIDEO_TYPE = 1;

	public BaiduVideoAd(int ratio) {
		DebugUtil.debug(TAG, "BaiduAd");
		this.ratio = ratio;
		this.type = IMAGE_TYPE;
	}

	@Override
	public void init(AppCompatActivity act, IFeedsAdLoaded listener) {
		super.init(act, listener);
		mContext = act;
		// The client is bound to the activity passed to init.
		mBaiduNative = new BaiduNative(act, getAdId(), this);
		mFeedsAdLoadedListener = listener;
		BaiduAdRequest(getRatio() > 0);
	}

	/**
	 * Does nothing when needLoad is false; otherwise it marks a fetch in progress and sends a
	 * request.
	 */
	public void BaiduAdRequest(boolean needLoad) {
		DebugUtil.debug(TAG, "startAdRequest, needLoad=" + needLoad);
		Resources r = mContext != null ? mContext.getResources() : QsbkApp.mContext.getResources();
		DisplayMetrics displayMetrics = r.getDisplayMetrics();
		int widthPixels = displayMetrics.widthPixels;
		int dimens = r.getDimensionPixelSize(R.dimen.profile_item_margin);
		if (needLoad) {
			isFetchingAd = true;
			final RequestParameters requestParameters = new RequestParameters.Builder().setWidth(BAIDU_AD_IMAGE_REQUEST_WIDTH).setHeight(BAIDU_AD_IMAGE_REQUEST_HEIGHT).confirmDownloading(false).build();
			// Creates the client with the application context when init has not yet made one.
			if (mBaiduNative == null) {
				mBaiduNative = new BaiduNative(QsbkApp.mContext, getAdId(), this);
			}
			mBaiduNative.makeRequest(requestParameters);
		}
	}

	@Override
	public void exit() {
		DebugUtil.debug(TAG, "exit, BaiduNative Destory");
		if (mBaiduNative != null) {
			mBaiduNative.destroy();
		}
	}

	@Override
	public void fetchAd() {
		BaiduAdRequest(true);
	}

	@Override
	public void onNativeLoad(List<NativeResponse> responses) {
		isFetchingAd = false;
		DebugUtil.debug(TAG, Thread.currentThread().getName() + " Baidu Ad loaded onNativeLoad, Size=" + responses.size());
		List<BaiduVideoAdItemData> newItems = new ArrayList<BaiduVideoAdItemData>();
		for (int i = 0; i < responses.size(); i++) {
			// Every item gets its own result of getStatParams() plus the shared client, which it
			// keeps.
			BaiduVideoAdItemData baiduAdItemData = new BaiduVideoAdItemData(mContext, getStatParams());
			baiduAdItemData.init(mBaiduNative, responses.get(i));
			newItems.add(baiduAdItemData);
		}
		// An empty response list clears the fetching flag but adds nothing and does not notify the
		// listener.
		if (newItems.size() > 0) {
			mAdItems.addAll(newItems);
			if (mFeedsAdLoadedListener != null) {
				mFeedsAdLoadedListener.onFeedsAdLoaded();
			}
		}
	}

	@Override
	public void onNativeFail(NativeErrorCode errorCode) {
		// A failure only clears the flag and logs; nothing is retried and the listener is not
		// called.
		isFetchingAd = false;
		DebugUtil.debug(TAG, "onNativeFail reason:" + errorCode.name());
	}

	@Override
	public StatParams getStatParams() {
		// Tags statistics with the "Baidu" provider name, the current browse type and the ad id.
		return FeedsAdStat2.buidParams().name("Baidu").browseType(mAdBrowseType).adId(getAdId());
	}

	private String getAdId() {
		return VideoAdId;
	}

}
