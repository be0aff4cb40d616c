/*
 * Feed ad provider that rotates over several voiceads slot ids. create builds it from config JSON,
 * init makes one IFLYNativeAd per non-empty id, and each fetchAd loads one ad from the next slot
 * in turn. Loaded refs are wrapped as IFlyAdItemData and queued, and popAd hands them out oldest
 * first, asking for more when the queue empties. Requests, loads, clicks and shows are all
 * reported through FeedsAdStat2.
 */
package qsbk.app.ad.feedsad.iflytekad;

import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.iflytek.voiceads.AdError;
import com.iflytek.voiceads.IFLYNativeAd;
import com.iflytek.voiceads.IFLYNativeListener;
import com.iflytek.voiceads.NativeADDataRef;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import qsbk.app.ad.feedsad.BaseAdProvider;
import qsbk.app.ad.feedsad.FeedsAdStat2;
import qsbk.app.ad.feedsad.IFeedsAdLoaded;
import qsbk.app.ad.feedsad.StatParams;

public class IFlyMultiAd extends BaseAdProvider<IFlyAdItemData> implements IFLYNativeListener {

    public static final int MAX_RETRY_TIMES = 1;

     /**
      * Rebuilt by init. It can be shorter than mId when some ids are empty or fail to build.
      */
     List<IFLYNativeAd> mNativeAdList = new ArrayList<>();
     String[] mId;
     int retryTimes = 0;
    private IFeedsAdLoaded mListenner;
    public String location;

    public IFlyMultiAd(int ratio){
        super();
        this.ratio = ratio;
        mId = new String[]{IFlyAd.DEFAULT_ID};
    }

    public IFlyMultiAd(int ratio, String... id) {
        super();
        this.ratio = ratio;
        this.mId = id;
    }

    /**
     * The next slot to load from. It wraps modulo the list size.
     */
    private int mLastFetchIndex;

    public static IFlyMultiAd create(String location, JSONObject jsonObject){
        IFlyMultiAd ad = create(jsonObject);
        ad.location = location;
        return ad;
    }

    /**
     * Example: {"ratio":3,"ids":["a","b"]} gives ratio 3 with two ids. A null object, a ratio of 0
     * or less, a missing or empty "ids" array, or any exception yields an instance with ratio 0.
     * init gives that instance no SDK objects, so it never fetches.
     */
    public static IFlyMultiAd create(JSONObject jsonObject) {
        if (jsonObject != null) {
            try {
                int ratio = jsonObject.optInt("ratio", 0);
                if (ratio > 0) {
                    JSONArray array = jsonObject.getJSONArray("ids");
                    if (array != null && array.length() > 0) {
                        String[] ids = new String[array.length()];
                        for (int i = 0; i < ids.length; i++) {
                            ids[i] = array.optString(i);
                        }
                        return new IFlyMultiAd(ratio,ids);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e){
                e.printStackTrace();
            }
        }
        return new IFlyMultiAd(0);
    }

    public static IFlyMultiAd create(int ratio, String... ids) {
        return new IFlyMultiAd(ratio, ids);
    }

    @Override
    public void init(AppCompatActivity activity, IFeedsAdLoaded listener) {
        super.init(activity, listener);
        // Clearing first lets a repeated init rebuild the slots instead of appending duplicates.
        mNativeAdList.clear();
        if(ratio > 0){
            for(int i = 0;i < mId.length;i++){
                if(!TextUtils.isEmpty(mId[i])) {
                    try {
                        mNativeAdList.add(new IFLYNativeAd(activity, mId[i], this));
                    } catch (Exception e) {
                        e.printStackTrace();
                    } catch (OutOfMemoryError e){
                        e.printStackTrace();
                    }
                }
            }
        }
        mListenner = listener;
    }

    @Override
    public void fetchAd() {
        // Example with three slots: the index starts at 0, loads, and becomes 1, then 2, then
        // wraps back to 0. With one slot it stays at 0.
        if(ratio > 0 && mNativeAdList.size() > mLastFetchIndex) {
            FeedsAdStat2.onRequest(getStatParams());
            mNativeAdList.get(mLastFetchIndex).loadAd(1);
            if(mNativeAdList.size()>1)
                 mLastFetchIndex = (mLastFetchIndex + 1) % mNativeAdList.size();
        }
    }

    @Override
    public void onADLoaded(List<NativeADDataRef> list) {
        if (list != null && list.size() > 0) {
            FeedsAdStat2.onLoad(getStatParams());
            Iterator<NativeADDataRef> iterator = list.iterator();
            while (iterator.hasNext()) {
                NativeADDataRef ref = iterator.next();
                mAdItems.add(new IFlyAdItemData(ref, getStatParams()));
            }
        }
        // The listener fires only when the queue holds items, and those may include items from
        // earlier loads.
        if(mAdItems.size() > 0 && mListenner != null)
            mListenner.onFeedsAdLoaded();
        retryTimes = 0;
    }

    @Override
    public IFlyAdItemData popAd() {
        IFlyAdItemData ret = null;
        if (mAdItems.size() > 0) {
            ret = mAdItems.remove(0);
            if(mAdItems.size()==0){
                // Taking the last queued item triggers a refill through the base class's
                // tryFetchAd.
                tryFetchAd();
            }
            if(ret != null)
                increasePopAdCount();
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
        // With MAX_RETRY_TIMES set to 1, a run of failures refetches twice (retryTimes 0→1, then
        // 1→2). Each retry goes to the next slot, because fetchAd advances the index.
        if (retryTimes > MAX_RETRY_TIMES)
            return;
        retryTimes++;
        fetchAd();
    }

    @Override
    public int getRatio() {
        return super.getRatio();
    }

    @Override
    public StatParams getStatParams() {
        StatParams statParams = FeedsAdStat2.buidParams().browseType(mAdBrowseType).name(IFlyAd.STAT_TAG);
        // This guards the array read. The id comes from the slot index that the next fetch will
        // use.
        if(mLastFetchIndex<mId.length){
            statParams.adId(mId[mLastFetchIndex]);
        }
        return statParams;
    }
}
