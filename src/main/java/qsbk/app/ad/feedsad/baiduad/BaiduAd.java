/*
 * Loads Baidu native ads into the shared provider queue and tells the listener when a batch
 * arrives. init must run first: it creates the BaiduNative client and starts a fetch, and fetchAd
 * does nothing until that client exists.
 */
package qsbk.app.ad.feedsad.baiduad;

import android.support.v7.app.AppCompatActivity;

import com.baidu.mobad.feeds.BaiduNative;
import com.baidu.mobad.feeds.NativeErrorCode;
import com.baidu.mobad.feeds.NativeResponse;
import com.baidu.mobad.feeds.RequestParameters;

import java.util.List;

import qsbk.app.ad.feedsad.BaseAdProvider;
import qsbk.app.ad.feedsad.FeedsAdStat2;
import qsbk.app.ad.feedsad.IFeedsAdLoaded;
import qsbk.app.ad.feedsad.StatParams;

/**
 * Baidu native picture ads for a list, or for the immersive video feed.
 */
public class BaiduAd extends BaseAdProvider<BaiduAdItemData> implements BaiduNative.BaiduNativeNetworkListener {

    private static final String IMMERSION_AD_ID = "YOUR_BAIDU_IMMERSION_POS_ID";

    private final String mAdId;
    private BaiduNative mBaiduNative;
    private IFeedsAdLoaded mListener;

    public BaiduAd(int ratio, String adId) {
        this.ratio = ratio;
        mAdId = adId;
    }

    public BaiduAd(int ratio, boolean immersion) {
        this(ratio, IMMERSION_AD_ID);
    }

    @Override
    public void init(AppCompatActivity activity, IFeedsAdLoaded loadedListener) {
        super.init(activity, loadedListener);
        mListener = loadedListener;
        mBaiduNative = new BaiduNative(activity, mAdId, this);
        tryFetchAd();
    }

    @Override
    public void fetchAd() {
        if (mBaiduNative == null) {
            return;
        }
        // Marked before the request so tryFetchAd starts no second one until a callback clears it.
        isFetchingAd = true;
        FeedsAdStat2.onRequest(getStatParams());
        mBaiduNative.makeRequest(new RequestParameters.Builder().setWidth(960).setHeight(640).confirmDownloading(false).build());
    }

    @Override
    public void onNativeLoad(List<NativeResponse> responses) {
        // Each response is queued with its own stat params; the listener is told only when the
        // batch is not empty.
        isFetchingAd = false;
        for (NativeResponse response : responses) {
            mAdItems.add(new BaiduAdItemData(response, getStatParams()));
        }
        if (!responses.isEmpty() && mListener != null) {
            mListener.onFeedsAdLoaded();
        }
    }

    @Override
    public void onNativeFail(NativeErrorCode errorCode) {
        // Clearing the flag lets the next popAd or tryFetchAd ask again.
        isFetchingAd = false;
    }

    @Override
    public StatParams getStatParams() {
        // Built anew on each call, so the browse type chosen in init is always reflected.
        return FeedsAdStat2.buidParams().name("Baidu").browseType(mAdBrowseType).adId(mAdId);
    }

    @Override
    public void exit() {
        // The queue is cleared before the Baidu client is released.
        super.exit();
        if (mBaiduNative != null) {
            mBaiduNative.destroy();
        }
    }
}
