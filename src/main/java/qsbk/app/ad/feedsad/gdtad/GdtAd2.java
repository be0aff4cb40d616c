/*
 * Keeps a queue of native ads loaded through the unified native ad SDK for one ad slot, and hands
 * them out one at a time to a feed. init registers the object with the host activity's lifecycle,
 * builds the SDK loader and starts the first request. Results are posted to the main thread,
 * appended to the queue and announced to the IFeedsAdLoaded listener. popAd moves an ad from the
 * queue to a used list and asks for more once one or none is left. Lifecycle events resume or
 * destroy every ad in both lists.
 */
package qsbk.app.ad.feedsad.gdtad;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;

import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.comm.util.AdError;

import java.util.LinkedList;
import java.util.List;

import qsbk.app.activity.NewImageViewer;
import qsbk.app.activity.VideoImmersionActivity2;
import qsbk.app.ad.feedsad.AdProvider;
import qsbk.app.ad.feedsad.FeedsAdStat2;
import qsbk.app.ad.feedsad.IFeedsAdLoaded;
import qsbk.app.ad.feedsad.StatParams;
import qsbk.app.qarticle.detail.slide.SlideActivity;
import qsbk.app.qycircle.detail.CircleArticleActivity;

/*
* 广点通广告数据、管理类
*
* */
public class GdtAd2 implements AdProvider, LifecycleObserver {
    public final static String appid = "YOUR_GDT_APP_ID";
    /**
     * Number of ads asked for in each loadData call.
     */
    private final static int AD_COUNT = 3;
    public final static String QIUSHI_LIST_DEFAULT_ID_2 = "YOUR_GDT_QIUSHI_LIST_POS_ID";
    public final static String QIUSHI_COMMENTS_ID_2 = "YOUR_GDT_QIUSHI_COMMENTS_POS_ID";
    public final static String IMMERSION_ID_2 = "YOUR_GDT_IMMERSION_POS_ID";
    public final static String QIUSHI_VIDEO_ID_2 = "YOUR_GDT_QIUSHI_VIDEO_POS_ID";
    public final static String CIRCLE_LIST_DEFAULT_ID_2= "YOUR_GDT_CIRCLE_LIST_POS_ID";
    public final static String CIRCLE_COMMENTS_ID_2 = "YOUR_GDT_CIRCLE_COMMENTS_POS_ID";
    public final static String QIUSHI_SLIDE_AD = "YOUR_GDT_QIUSHI_SLIDE_POS_ID";
    public final static String STATISTIC_TAG = "GDT2";

    private static final String TAG = GdtAd2.class.getSimpleName();
    /**
     * Static main-thread handler shared by every instance; load results are posted here so that
     * the lists and the listener are only touched on the main thread.
     */
    private static Handler h = new Handler(Looper.getMainLooper());
    public static final boolean DEBUG = false;
    private String mPostId;//广告位ID
    /**
     * A ratio of 0 or less turns fetching off in tryFetchAd and makes getPopCountDividRatio return
     * Float.MAX_VALUE.
     */
    private final int ratio;
    private int popAdCount;//轮播弹出广告次数
    NativeUnifiedAD mAdManager;
    private String mAdBrowseType;
    /**
     * Set while a load is in flight so that tryFetchAd does not start a second one; both the
     * success and the failure path clear it.
     */
    private boolean mIsAdRequesting;
    /**
     * Ads that have been loaded but not yet handed out, consumed from the head by popAd.
     */
    protected List<GdtAdItemData2> mAdItems = new LinkedList<>();
    /**
     * Ads already handed out, kept so that lifecycle events can still resume and destroy them.
     */
    protected List<GdtAdItemData2> mUsedAdItems = new LinkedList<>();
    private Lifecycle mLifecycle;

    public GdtAd2(int customRatio, String postId) {
        this.ratio = customRatio;
        mPostId = postId;
    }

    @Override
    public int getAdCount() {
        return mAdItems.size();
    }

    @Override
    public int getRatio() {
        return ratio;
    }

    @Override
    public void exit() {

    }

    @Override
    public void init(final AppCompatActivity activity, final IFeedsAdLoaded listener) {
        // Registering as an observer makes the lifecycle call resumeAllAd and destroyAllAd through
        // their annotations; a failure here is only printed, and loading goes on.
        mLifecycle = activity.getLifecycle();
        try {
            mLifecycle.addObserver(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // mAdManager exists only after init, so fetchAd must not run before init has been called.
        mAdManager = new NativeUnifiedAD(activity, appid, mPostId, new NativeADUnifiedListener() {
            @Override
            public void onADLoaded(List<NativeUnifiedADData> ads) {
                onAdRequestSuccess(ads, listener);
            }

            @Override
            public void onNoAD(AdError adError) {
                // The SDK error message is wrapped in an exception, but onAdrequestFail only
                // clears the in-flight flag.
                onAdrequestFail(new IllegalStateException(adError.getErrorMsg()));
            }

        });

        // Picks the browse type sent with the stats from the activity class; for example
        // VideoImmersionActivity2 gives "immersive", and any activity not listed gives "list".
        if (activity instanceof VideoImmersionActivity2) {
            mAdBrowseType = "immersive";
        } else if (activity instanceof SlideActivity || activity instanceof CircleArticleActivity) {
            mAdBrowseType = "detail";
        } else if (activity instanceof NewImageViewer) {
            mAdBrowseType = "image";
        } else {
            mAdBrowseType = "list";
        }

        tryFetchAd();
    }


    /**
     * Returns null when the queue is empty. Even then it still goes on to request more ads.
     */
    @Override
    public GdtAdItemData2 popAd() {
        GdtAdItemData2 adItemData = null;
        if (mAdItems != null && mAdItems.size() > 0) {
            adItemData = mAdItems.remove(0);
            mUsedAdItems.add(adItemData);
            increasePopAdCount();
        }

        // Refetches once one ad or none is left, so that a queue of 2 drops to 1 on this pop and a
        // new load starts before it runs dry.
        if (mAdItems == null || mAdItems.size() <= 1) {
            tryFetchAd();
        }
        return adItemData;
    }

    public void increasePopAdCount() {
        this.popAdCount++;
    }

    @Override
    public void tryFetchAd() {
        if (!mIsAdRequesting) {
            if (ratio > 0) {
                fetchAd();
            }
        }
    }

    @Override
    public void fetchAd() {
        try {
            // The flag is set before loadData; if loadData or the stat call throws, the catch
            // clears it again through onAdrequestFail.
            mIsAdRequesting = true;
            mAdManager.loadData(AD_COUNT);
            FeedsAdStat2.onRequest(getStatParams());
        } catch (Exception e) {
            onAdrequestFail(e);
        }
    }

    /**
     * Pops per unit of ratio: with popAdCount 3 and ratio 2 this gives 1.5.
     */
    @Override
    public float getPopCountDividRatio() {
        if (ratio <= 0) {
            return Float.MAX_VALUE;
        } else {
            return 1.0f * popAdCount / ratio;
        }
    }

    @Override
    public StatParams getStatParams() {
        // Builds a fresh StatParams on each call from the tag, slot id and browse type.
        return FeedsAdStat2.buidParams().name(STATISTIC_TAG).adId(mPostId).browseType(mAdBrowseType);
    }


    /**
     * The loaded ads are appended inside the posted runnable, but the flag is cleared at once on
     * the calling thread, before that runnable has run.
     */
    public void onAdRequestSuccess(final List<NativeUnifiedADData> ads, final IFeedsAdLoaded listener) {
        h.post(new Runnable() {
            @Override
            public void run() {
                // The load stat is reported even when the SDK returned an empty list.
                FeedsAdStat2.onLoad(getStatParams());
                if (ads != null && ads.size() > 0) {
                    for (NativeUnifiedADData ad : ads) {
                        mAdItems.add(new GdtAdItemData2(ad,getStatParams()));
                    }
                }

                // The listener fires whenever the queue is non-empty after appending, including
                // when this load added nothing but older ads were still queued.
                if (mAdItems != null && mAdItems.size() > 0 && listener != null) {
                    listener.onFeedsAdLoaded();
                }
            }
        });
        mIsAdRequesting = false;
    }

    public void onAdrequestFail(Exception ex) {
        mIsAdRequesting = false;
    }


    /**
     * Runs on each ON_RESUME and calls onResume on the used ads first, then on the queued ones.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void resumeAllAd() {
        if (mUsedAdItems != null && mUsedAdItems.size() > 0) {
            for (int i = 0; i < mUsedAdItems.size(); i++) {
                GdtAdItemData2 adItemData = mUsedAdItems.get(i);
                adItemData.onResume();

            }
        }

        if (mAdItems != null && mAdItems.size() > 0) {
            for (int i = 0; i < mAdItems.size(); i++) {
                GdtAdItemData2 adItemData = mAdItems.get(i);
                adItemData.onResume();
            }
        }
    }

    /**
     * Runs on ON_DESTROY: null entries are skipped, and both lists are emptied after their ads are
     * destroyed.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void destroyAllAd() {
        if (mAdItems != null && mAdItems.size() > 0) {
            for (int i = 0; i < mAdItems.size(); i++) {
                GdtAdItemData2 adItemData = mAdItems.get(i);
                if (adItemData != null)
                    adItemData.onDestory();
            }
            mAdItems.clear();
        }

        if (mUsedAdItems != null && mUsedAdItems.size() > 0) {
            for (int i = 0; i < mUsedAdItems.size(); i++) {
                GdtAdItemData2 adItemData = mUsedAdItems.get(i);
                if (adItemData != null)
                    adItemData.onDestory();
            }
            mUsedAdItems.clear();
        }
        // The handler is static, so this drops posts still pending for any instance, not only for
        // this one.
        h.removeCallbacksAndMessages(null);
    }
}
