/*
 * Fetches ads over HTTP from a given address, turns each entry of the response's "ads" array into
 * an item through newItem, and queues them for popAd. init stores the listener and starts the
 * first fetch; the listener then hears of each successful load that leaves the queue non-empty.
 * Subclasses change the address, stat name and item type.
 */
package qsbk.app.ad.feedsad.qbad;

import android.support.v7.app.AppCompatActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import qsbk.app.Constants;
import qsbk.app.ad.feedsad.BaseAdProvider;
import qsbk.app.ad.feedsad.FeedsAdStat2;
import qsbk.app.ad.feedsad.IFeedsAdLoaded;
import qsbk.app.ad.feedsad.StatParams;
import qsbk.app.common.http.HttpCallBack;
import qsbk.app.common.http.HttpTask;

/**
 * Ads served by the app's own ad API: the feed ads, or (through a subclass) the immersion ones.
 */
public class QbAd<T extends QbAdItem> extends BaseAdProvider<T> {
    private final String mUrl;
    private final String mName;
    private IFeedsAdLoaded mListener;

    public QbAd(int ratio) {
        this(ratio, Constants.QB_AD, "QbAd");
    }

    protected QbAd(int ratio, String url, String name) {
        this.ratio = ratio;
        mUrl = url;
        mName = name;
    }

    @Override
    public void init(AppCompatActivity activity, IFeedsAdLoaded loadedListener) {
        super.init(activity, loadedListener);
        mListener = loadedListener;
        tryFetchAd();
    }

    /**
     * Subclasses with their own item type override this; the cast holds only when T is QbAdItem
     * itself.
     */
    @SuppressWarnings("unchecked")
    protected T newItem(JSONObject json) {
        return (T) new QbAdItem(json);
    }

    @Override
    public void fetchAd() {
        isFetchingAd = true;
        FeedsAdStat2.onRequest(getStatParams());
        // Asked in the app's serial queue ahead of the list's first page, so that page can hold its ad.
        new HttpTask(mUrl, new HttpCallBack() {
            @Override
            public void onSuccess(String flag, JSONObject jsonObject) {
                isFetchingAd = false;
                JSONArray ads = jsonObject.optJSONArray("ads");
                // A response without an "ads" array adds nothing but still ends the fetch.
                for (int i = 0; ads != null && i < ads.length(); i++) {
                    mAdItems.add(newItem(ads.optJSONObject(i)));
                }
                // The check is on the whole queue, so ads left from an earlier load also trigger
                // the callback.
                if (!mAdItems.isEmpty() && mListener != null) {
                    mListener.onFeedsAdLoaded();
                }
            }

            @Override
            public void onFailure(String flag, String errMsg) {
                // Clears the flag so a later pop can start a new request.
                isFetchingAd = false;
            }
        }).execute();
    }

    @Override
    public StatParams getStatParams() {
        return FeedsAdStat2.buidParams().name(mName).browseType(mAdBrowseType);
    }
}
