package qsbk.app.ad.feedsad;

import android.support.v7.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import qsbk.app.activity.NewImageViewer;
import qsbk.app.activity.VideoImmersionActivity2;
import qsbk.app.qarticle.detail.slide.SlideActivity;
import qsbk.app.qycircle.detail.CircleArticleActivity;

/**
 * The common part of an ad provider: a queue of loaded ads, the share of slots it gets (ratio),
 * how many ads it has handed out, and the browse type its statistics carry.
 */
public abstract class BaseAdProvider<T extends AdItemData> implements AdProvider {

    protected int ratio;
    protected int popAdCount;
    protected boolean isFetchingAd;
    protected List<T> mAdItems = new ArrayList<>();
    protected String mAdBrowseType = "list";

    @Override
    public void init(AppCompatActivity activity, IFeedsAdLoaded loadedListener) {
        if (activity instanceof VideoImmersionActivity2) {
            mAdBrowseType = "immersive";
        } else if (activity instanceof SlideActivity || activity instanceof CircleArticleActivity) {
            mAdBrowseType = "detail";
        } else if (activity instanceof NewImageViewer) {
            mAdBrowseType = "image";
        } else {
            mAdBrowseType = "list";
        }
    }

    /**
     * Starts a fetch unless one is running or the provider is off (ratio 0).
     */
    @Override
    public void tryFetchAd() {
        if (!isFetchingAd && ratio > 0) {
            fetchAd();
        }
    }

    @Override
    public T popAd() {
        if (mAdItems.isEmpty()) {
            tryFetchAd();
            return null;
        }
        increasePopAdCount();
        T item = mAdItems.remove(0);
        if (mAdItems.isEmpty()) {
            tryFetchAd();
        }
        return item;
    }

    public void increasePopAdCount() {
        popAdCount++;
    }

    @Override
    public int getAdCount() {
        return mAdItems.size();
    }

    /**
     * Ads handed out per unit of ratio; the provider with the lowest value is asked first.
     */
    @Override
    public float getPopCountDividRatio() {
        return ratio <= 0 ? Float.MAX_VALUE : 1.0f * popAdCount / ratio;
    }

    @Override
    public int getRatio() {
        return ratio;
    }

    @Override
    public void exit() {
        mAdItems.clear();
    }
}
