/*
 * Feed ad provider for a single voiceads slot id. init builds an IFLYNativeAd with this object as
 * its listener, and fetchAd asks it for one ad. onADLoaded wraps each returned ref as an
 * IFlyAdItemData and queues it in mAdItems, and popAd hands the items out in arrival order.
 * Failures trigger a bounded number of refetches.
 */
package qsbk.app.ad.feedsad.iflytekad;

import android.support.v7.app.AppCompatActivity;

import com.iflytek.voiceads.AdError;
import com.iflytek.voiceads.IFLYNativeAd;
import com.iflytek.voiceads.IFLYNativeListener;
import com.iflytek.voiceads.NativeADDataRef;

import java.util.Iterator;
import java.util.List;

import qsbk.app.ad.feedsad.BaseAdProvider;
import qsbk.app.ad.feedsad.FeedsAdStat2;
import qsbk.app.ad.feedsad.IFeedsAdLoaded;
import qsbk.app.ad.feedsad.StatParams;
import qsbk.app.utils.LogUtil;

public class IFlyAd extends BaseAdProvider<IFlyAdItemData> implements IFLYNativeListener{

    public static final String STAT_TAG = "Ifly";
    public static final String DEFAULT_ID = "F26200E5FC888E9F2C1603C768AD6B6D";
    public static final String IMMERSION_ID = "0BFAB2918098F44EE016D5C59B0D34BA";//沉浸广告
    public static final String QIUSHI_ID_2 = "886F46BA11BD91D9A7134C7911B4B6EC";//糗事百科广告2
    public static final int  MAX_RETRY_TIMES = 2;

    int retryTimes = 0;
    IFLYNativeAd mNativeAd;
    String mId;
    private IFeedsAdLoaded mListenner;

    /**
     * ratio is stored on the base class. A ratio of 0 or less disables fetching entirely.
     */
    public IFlyAd(String id,int ratio){
        super();
        this.ratio = ratio;
        this.mId = id;
    }

    public IFlyAd(int ratio) {
        this(DEFAULT_ID, ratio);
    }

    @Override
    public void init(AppCompatActivity activity, IFeedsAdLoaded listener) {
        super.init(activity, listener);
        // fetchAd calls this instance, so init must run before the first fetch.
        mNativeAd = new IFLYNativeAd(activity, mId, this);
        mListenner = listener;
    }

    @Override
    public void fetchAd() {
        if(ratio > 0){
            mNativeAd.loadAd(1);
            LogUtil.d(mId+" fetch ad");
        }
    }

    @Override
    public StatParams getStatParams() {
        return FeedsAdStat2.buidParams().name(STAT_TAG).adId(mId).browseType(mAdBrowseType);
    }

    @Override
    public void onADLoaded(List<NativeADDataRef> list) {
        if (list != null && list.size() > 0) {
            Iterator<NativeADDataRef> iterator = list.iterator();
            while (iterator.hasNext()) {
                NativeADDataRef ref = iterator.next();
                // Each item gets its own StatParams, because getStatParams builds a new one on
                // every call.
                mAdItems.add(new IFlyAdItemData(ref, getStatParams()));
            }
        }
        // The listener is told even when the list was null or empty.
        if(mListenner != null)
            mListenner.onFeedsAdLoaded();
        // A successful callback restores the full retry budget for later failures.
        retryTimes = 0;
    }

    @Override
    public IFlyAdItemData popAd() {
        IFlyAdItemData ret = null;
        if (mAdItems.size() > 0) {
            ret = mAdItems.remove(0);
            int size = mAdItems.size();
        }
        return ret;
    }

    @Override
    public void onAdFailed(AdError adError) {
        reload();
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onConfirm() {
    }

    @Override
    public void exit() {

    }

    //失败后重新获取
    private void reload() {
        // The check runs before the increment, so a run of failures refetches three times:
        // retryTimes goes 0→1, 1→2, 2→3, then 3 exceeds 2 and the retries stop.
        if(retryTimes > MAX_RETRY_TIMES)
            return;
        retryTimes++;
        fetchAd();
    }

    @Override
    public int getRatio() {
        return super.getRatio();
    }
}
