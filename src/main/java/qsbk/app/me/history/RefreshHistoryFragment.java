/*
 * Shows a paged list of articles from the refresh-history URL and keeps extra featured items and a
 * device location alongside it. A load starts in handleUrl, which builds the page URL. handleData
 * then checks the server's error codes, and fillDataSource parses the JSON, sets the paging flags,
 * trims the list on a top refresh and merges the new items through insertArticles. A local
 * broadcast on "action_new_intent" puts stored featured entries at the top of the list and flashes
 * a mask over the featured row. Five seconds after the view is created, a location lookup starts
 * if no cached location exists; onLocation publishes the result to LocationCache or retries after
 * a failure.
 */
package qsbk.app.me.history;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import qsbk.app.Constants;
import qsbk.app.QsbkApp;
import qsbk.app.activity.LogoutActivity;
import qsbk.app.activity.MainActivity;
import qsbk.app.activity.base.BaseArticleListViewFragment;
import qsbk.app.adapter.BaseImageAdapter;
import qsbk.app.adapter.RefreshHistoryAdapter;
import qsbk.app.business.cache.FileCache;
import qsbk.app.business.nearby.api.ILocationCallback;
import qsbk.app.business.nearby.api.ILocationManager;
import qsbk.app.business.nearby.api.LocationCache;
import qsbk.app.business.nearby.api.NearbyEngine;
import qsbk.app.business.share.shared.RecommendUtil;
import qsbk.app.common.exception.CytatroException;
import qsbk.app.common.http.SimpleHttpTask;
import qsbk.app.common.widget.qiushi.ArticleCell;
import qsbk.app.live.LiveRecommendManager;
import qsbk.app.me.settings.account.ReAuthActivity;
import qsbk.app.model.common.Qsjx;
import qsbk.app.model.qarticle.RssArticle;
import qsbk.app.qarticle.QiushiListFragment;
import qsbk.app.qarticle.base.cells.QsjxCell;
import qsbk.app.utils.DebugUtil;
import qsbk.app.utils.ListViewHelper;
import qsbk.app.utils.LogUtil;
import qsbk.app.utils.QiushiCircleVideoManager;
import qsbk.app.utils.ReadQiushi;
import qsbk.app.utils.ReportArticle;
import qsbk.app.utils.SharePreferenceUtils;
import qsbk.app.utils.SubscribeReportHelper;
import qsbk.app.utils.ToastAndDialog;
import qsbk.app.utils.UIHelper;
import qsbk.app.utils.UserLogoutHelper;

/**
 * A list fragment that also implements ILocationCallback, so location managers can deliver results
 * to onLocation.
 */
public class RefreshHistoryFragment extends BaseArticleListViewFragment implements ILocationCallback {
    public final static String ACTION_WELCOME_CARD_LOGIN = "action_welcome_card_login";

    public static boolean hasUserLoginGuideCard = false;
    private static final String TAG = RefreshHistoryFragment.class.getSimpleName();
    /**
     * Sent as the count parameter of every page request.
     */
    private static final int PAGE_NUM = 30;

    /**
     * Read from LocationCache in onViewCreated and onResume and filled by onLocation; the delayed
     * lookup starts only while this is null.
     */
    private LocationCache.Location mLocation;// 缓存的用户地址
    private ILocationManager mLocationManager;
    /**
     * 120000 ms, passed to LocationCache.getLocation when the cache is read.
     */
    private static final long INNER = 120000;// 2分钟

    private int mLastHourHotCardTime;
    private LocalBroadcastManager mLocalBroadcastManager;
    private static final String LOAD_FROM_REFRESH = "1";
    private static final String LOAD_FROM_NORMAL = "0";
    /**
     * Set to the refresh value before a pull-down refresh, and to the normal value on load more
     * while pages remain.
     */
    private String mLoadFrom;

    /**
     * Prefers the block position jxArticlesPosition over the single-article jxArticlePosition and
     * scrolls the list there. It checks the child at position - 1 first and falls back to the
     * child at the position when the tag type doesn't match. For position 2, child 1 is tried and
     * then child 2. If no matching cell is found, nothing flashes.
     */
    private final Runnable blinkRunnable = new Runnable() {
        @Override
        public void run() {
            View mask = null;
            if (jxArticlesPosition >= 0 && mDataSource.size() > jxArticlesPosition && mListView != null) {
                mListView.setSelection(jxArticlesPosition);
                View firstView = jxArticlesPosition > 0 ? mListView.getChildAt(jxArticlesPosition - 1) : null;
                if (firstView == null || !(firstView.getTag() instanceof QsjxCell)) {
                    firstView = mListView.getChildAt(jxArticlesPosition);
                }
                if (firstView != null) {
                    if (firstView.getTag() instanceof QsjxCell) {
                        mask = firstView.findViewById(qsbk.app.R.id.layerMask);
                    }
                }
            } else if (jxArticlePosition >= 0 && mDataSource.size() > jxArticlePosition && mListView != null) {
                mListView.setSelection(jxArticlePosition);
                View firstView = jxArticlePosition > 0 ? mListView.getChildAt(jxArticlePosition - 1) : null;
                if (firstView == null || !(firstView.getTag() instanceof ArticleCell)) {
                    firstView = mListView.getChildAt(jxArticlePosition);
                }
                if (firstView != null) {
                    if (firstView.getTag() instanceof ArticleCell) {
                        mask = firstView.findViewById(qsbk.app.R.id.layerMask);
                    }
                }
            }
            // Fades from transparent to the target color in 500 ms. Three reversing repeats make
            // four passes lasting 2000 ms in all, so the animation ends back at transparent.
            if (mask != null) {
                mask.setVisibility(View.VISIBLE);
                int from = UIHelper.getColor(qsbk.app.R.color.transparent);
                int to = 0x4CFFBB00;
                ValueAnimator flashAnimator = ObjectAnimator.ofInt(mask,
                        "backgroundColor", new int[]{from, to});
                flashAnimator.setDuration(500);
                // Without ArgbEvaluator, ofInt would interpolate the packed color integer
                // numerically and show wrong colors in between.
                flashAnimator.setEvaluator(new ArgbEvaluator());
                flashAnimator.setRepeatCount(3);
                flashAnimator.setRepeatMode(ValueAnimator.REVERSE);
                flashAnimator.start();
            }
        }
    };

    public RefreshHistoryFragment() {
        // Sets the URL and name before any base-class load can read them.
        initURLAndUniqName();
    }

    /**
     * mUniqueName also serves as the vote-point prefix, the adapter name, the disk cache key and
     * the last-update-time key. This is also called in onResume and after a logout to restore
     * these values.
     */
    private void initURLAndUniqName() {
        mUrl = Constants.REFRESH_HISTORY_URL;
        mUniqueName = "refresh_history";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Paired with the unregister in onDestroy, so the receiver lives exactly as long as the
        // fragment.
        LocalBroadcastManager.getInstance(mActivity)
                .registerReceiver(mNewIntentBroadcastReceiver, new IntentFilter("action_new_intent"));
    }

    /**
     * Needs initWidget to have run so that tvTips is set. Showing the tip clears the list, so only
     * the tip remains visible.
     */
    public void showTips(boolean isShow) {
        tvTips.setText(getContext().getResources().getString(qsbk.app.R.string.qb_tips_refresh_history));
        tvTips.setVisibility(isShow ? View.VISIBLE : View.GONE);
        if (isShow) {
            mDataSource.clear();
            mAdapter.notifyDataSetChanged();
        }
    }

    private TextView tvClickStart;
    private TextView tvTips;
    private View viewRootTips;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setForceLoad(true);

        mLocation = LocationCache.getInstance().getLocation(INNER);

        // mDelayInitedLocation runs 5 s later and does nothing if a manager or a location already
        // exists by then.
        mHandler.postDelayed(mDelayInitedLocation, 5 * 1000);
    }

    @Override
    protected void initWidget(View parentView) {
        super.initWidget(parentView);

        if (ptr != null) {
            ptr.setLeftItemWhenTrickLoadMore(3);
        }
        viewRootTips = parentView.findViewById(qsbk.app.R.id.linear_no_data_id);
        tvClickStart = parentView.findViewById(qsbk.app.R.id.tv_click_to_start_id);
        tvTips = parentView.findViewById(qsbk.app.R.id.tv_no_data_tips_id);

        // The tips container stays visible while both texts start hidden; showTips later toggles
        // only tvTips.
        tvClickStart.setVisibility(View.GONE);
        tvTips.setVisibility(View.GONE);
        viewRootTips.setVisibility(View.VISIBLE);

        tvTips.setText(getContext().getResources().getString(qsbk.app.R.string.qb_tips_refresh_history));
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the cached location on each resume, so a location found elsewhere stops the
        // delayed lookup.
        mLocation = LocationCache.getInstance().getLocation(INNER);

        initURLAndUniqName();
    }

    @Override
    public String getVotePoint() {
        // Gives "refresh_history/" as the vote point.
        return mUniqueName + "/";
    }

    @Override
    protected BaseImageAdapter getAdapter() {
        return new RefreshHistoryAdapter(mActivity, mListView, mDataSource, getVotePoint(), mUniqueName, this);
    }

    @Override
    protected void initData() {
        super.initData();
        // Drops the qiushiEmpty placeholder so it never sits next to real articles.
        if (mDataSource.contains(qiushiEmpty))
            mDataSource.clear();
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        mLoadFrom = LOAD_FROM_REFRESH;

        super.onRefresh();

        // Load more stays off during the pull-down refresh; fillDataSource turns it back on when
        // the response has has_more true.
        ptr.setLoadMoreEnable(false);
    }

    @Override
    public void initHistoryData() {
        super.initHistoryData();
    }

    /**
     * On a top refresh it walks backwards and inserts each item at index 0, which keeps server
     * order at the top: for [A,B,C] it inserts C, then B, then A, giving A,B,C. Other loads append
     * in order. Null entries are skipped, as are items already in the list, ids in
     * ReportArticle.mReportArtcicle, and items whose parse throws CytatroException.
     */
    private void insertArticles(JSONArray articles) {
        if (articles == null || articles.length() == 0) {
            return;
        }
        int size = articles.length();
        if ("top_refresh".equals(currentRefreshWay)) {
            for (int i = size - 1; i >= 0; i--) {
                try {
                    if (articles.optJSONObject(i) == null)
                        continue;
                    RssArticle article = RssArticle.createRssArticle(articles.optJSONObject(i));
                    // Item 0 is handled last in this loop. When the host is MainActivity it
                    // becomes refreshArticle, the previous one is kept as oldRefreshArticle, and
                    // isMatch is reset.
                    if (currentRefreshWay.equals("top_refresh") && i == 0 && mActivity instanceof MainActivity) {
                        // 记录首条
                        isMatch = false;
                        if (refreshArticle != null) {
                            oldRefreshArticle = refreshArticle;
                        }
                        refreshArticle = article;
                    }
                    if (!mDataSource.contains(article) && !ReportArticle.mReportArtcicle.keySet().contains(article.id)) {
                        mDataSource.add(0, article);
                    }
                } catch (CytatroException e) {
                }
            }
        } else {
            for (int i = 0; i < size; i++) {
                try {
                    if (articles.optJSONObject(i) == null)
                        continue;
                    RssArticle article = RssArticle.createRssArticle(articles.optJSONObject(i));
                    if (!mDataSource.contains(article) && !ReportArticle.mReportArtcicle.keySet().contains(article.id)) {
                        mDataSource.add(article);
                    }
                } catch (CytatroException e) {
                }
            }
        }
    }

    @Override
    protected boolean fillDataSource(String data, boolean firstInit) {
        curPage = loadPageNo;
        try {
            if (mDataSource.contains(qiushiEmpty))
                mDataSource.clear();
            JSONObject json = new JSONObject(data);
            int err = json.optInt("err");
            // Both codes are handled in handleData before this is called; here they only end the
            // fill.
            if (err == SimpleHttpTask.ERROR_DOUBLE_LOGIN) {
                return false;
            } else if (err == -10000) {
                return false;
            }
            // Other non-zero errors stop the fill with a toast only while the tab is selected;
            // when it isn't selected, parsing goes on.
            if (err != 0 && isSelected()) {
                String errMessage = json.optString("err_msg");
                if (!TextUtils.isEmpty(errMessage))
                    ToastAndDialog.makeText(mActivity, errMessage).show();
                return false;
            }

            JSONArray articles = json.optJSONArray("items");
            total = json.optInt("total");
            hasMore = json.optBoolean("has_more");

            String message = json.optString("message");

            if (!TextUtils.isEmpty(message) && historyDataLoadOver && isSelected()
                    && currentRefreshWay.equals("top_refresh")) {
                ToastAndDialog.makePositiveToast(QsbkApp.mContext, message, Toast.LENGTH_SHORT).show();
            }
            // A missing has_more reads as false, so the response counts as the last page: load
            // more is turned off and the footer with "到底啦～" is shown.
            if (!hasMore) {
                loadOver = true;
                ptr.setLoadMoreEnable(false);
                footView.setVisibility(View.VISIBLE);
            } else {
                loadOver = false;
                ptr.setLoadMoreEnable(true);
                footView.setVisibility(View.GONE);
            }

            // Only a refresh with at least one new item replaces the list; an empty refresh keeps
            // the old items.
            if (articles != null && articles.length() > 0 && firstInit) {
                mDataSource.clear();
            }

            // On a top refresh, or on page 1 when no position is kept, the topic page and
            // subscribe reports reset. If items arrived, the list is first trimmed to
            // getRemainQiushiAfterRefresh() entries.
            if (currentRefreshWay.equals("top_refresh") || (loadPageNo == 1 && !canSavePosition())) {
                nextTopicsPage = 0;
                setNoNewerArticle();
                if (articles != null && articles.length() > 0) {
                    removeAfter(getRemainQiushiAfterRefresh());
                }
                SubscribeReportHelper.clear();
            }
            if (articles == null || articles.length() == 0)
                return false;
            // oldSize holds the count before the merge.
            oldSize = mDataSource.size();
            insertArticles(articles);

            // 数据较少时移除footView
            if (mDataSource.size() <= 3) {
                mListView.removeFooterView(footView);
            }

            // loadPageNo advances only while more pages remain. After page 1 with has_more true it
            // becomes 2, which handleData reads as "first page just loaded".
            if (!loadOver) {
                loadPageNo++;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Keeps the first index items and removes the rest from the end. With size 10 and index 4,
     * count passes 4 at i = 4, so start is 4 and six items go. An index of 0 clears the list. A
     * negative index or one at or past the size returns false and leaves the list unchanged.
     */
    private boolean removeAfter(int index) {
        if (index < 0 || (null != mDataSource && index >= mDataSource.size())) {
            return false;
        }

        int start = 0;
        int count = 0;
        for (int i = 0; i < mDataSource.size(); i++) {
            if (++count > index) {
                start = i;
                break;
            }
        }
        while (mDataSource.size() > start) {
            mDataSource.remove(mDataSource.size() - 1);
        }

        return true;
    }

    /**
     * On each load more, refreshes live recommendations and loads circle videos, each only when
     * its feature flag is set.
     */
    private void loadRecommend() {
        LiveRecommendManager livRecommendMgr = LiveRecommendManager.getInstance();
        if (livRecommendMgr != null && RecommendUtil.hasLiveInQiushi()) {
            livRecommendMgr.refresh();
        }

        QiushiCircleVideoManager cmvMgr = QiushiCircleVideoManager.getInstance();
        if (cmvMgr != null && QiushiListFragment.showCircleVideo) {
            cmvMgr.load();
        }
    }

    @Override
    public void onLoadMore() {
        loadRecommend();

        if (!loadOver) {
            mLoadFrom = LOAD_FROM_NORMAL;
        }

        super.onLoadMore();
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(mNewIntentBroadcastReceiver);
        super.onDestroy();
    }

    /**
     * Type codes 161 and 0 are also saved as the last local position. Codes in the accepted set
     * fill mLocation, call remove(this) on the manager and publish the location to LocationCache.
     * Any other code counts as a failure and swaps in another manager through changeLocationMgr.
     */
    @Override
    public void onLocation(int type, double latitude,
            double longitude, String district, String city) {
        LogUtil.d("location type:" + type);
        LogUtil.d("location latitude:" + latitude);
        LogUtil.d("location longtitude:" + longitude);
        LogUtil.d("location district:" + district);
        LogUtil.d("location city:" + city);

        if (type == 161 || type == 0) {
            NearbyEngine.saveLastLocationToLocal(latitude, longitude);
        }
        if (type == 61 || type == 65 || type == 66 || type == 68 || type == 161 || type == 0) {
            if (mLocation == null) {
                mLocation = new LocationCache.Location();
            }
            mLocation.latitude = latitude;
            mLocation.longitude = longitude;
            mLocation.city = city;
            mLocation.code = type;
            mLocation.district = district;
            mLocationManager.remove(this);
            LocationCache.getInstance().setLocation(mLocation);
        } else {
            mFetchLocationFailedCount++;
            mLocationManager = NearbyEngine.instance().changeLocationMgr(mLocationManager);
            // On the second failure in a row, the counter resets and the last saved position is
            // used. Only latitude and longitude are set, and nothing is published to
            // LocationCache.
            if (mFetchLocationFailedCount >= 2) { // 连续两次获取位置失败则采用上次保存的位置
                mFetchLocationFailedCount = 0;
                Pair<Double, Double> locPair = NearbyEngine.getLastSavedPosition(true);
                if (locPair != null) {
                    if (mLocation == null) {
                        mLocation = new LocationCache.Location();
                    }
                    mLocation.latitude = locPair.first;
                    mLocation.longitude = locPair.second;
                }
            } else {
                // After a first failure, asks the new manager again; a return of 6 schedules one
                // more request 2 s later.
                int ret = mLocationManager.getLocation(RefreshHistoryFragment.this);
                LogUtil.d("ret:" + ret);
                if (ret == 6) {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mLocationManager.getLocation(RefreshHistoryFragment.this);
                        }
                    }, 2 * 1000);
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        // The manager can still be null if the delayed lookup never started.
        if (mLocationManager != null) {
            mLocationManager.stop();
        }
        super.onDestroyView();
    }

    /**
     * Counts consecutive failures and goes back to 0 after the second.
     */
    private int mFetchLocationFailedCount = 0;// 获取位置失败的次数

    private final Runnable mDelayInitedLocation = new Runnable() {
        @Override
        public void run() {
            // Runs only when neither a manager nor a cached location exists.
            if (mLocationManager == null && mLocation == null) {
                mLocationManager = NearbyEngine.instance().getLastLocationManager();
                mLocationManager.getLocation(RefreshHistoryFragment.this);
            }
        }
    };

    /**
     * Overwritten from has_more on every parsed response.
     */
    private boolean hasMore = true;

    /**
     * Both setters insert only on the main looper, so work from another thread is posted to
     * mHandler. The block goes in before the single article. The blink is posted to the list so it
     * runs after the notified data is laid out.
     */
    private BroadcastReceiver mNewIntentBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mAdapter == null) {
                return;
            }

            if (Looper.getMainLooper() == Looper.myLooper()) {
                setQsjxArticlesData();
                setQsjxArticleData();
                mAdapter.notifyDataSetChanged();
                if (mListView != null) {
                    mListView.post(blinkRunnable);
                }
            } else {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        setQsjxArticlesData();
                        setQsjxArticleData();
                        mAdapter.notifyDataSetChanged();
                        if (mListView != null) {
                            mListView.post(blinkRunnable);
                        }
                    }
                });
            }
        }
    };

    /**
     * Flags are reset first, so blinkRunnable skips the block unless it is inserted again. The
     * need-show flag is cleared before parsing, so bad JSON is not retried. Nothing is inserted if
     * a Qsjx is already first or the placeholder is in the list.
     */
    private void setQsjxArticlesData() {
        boolean needShow = SharePreferenceUtils.getSharePreferencesBoolValue("qsjx_articles_need_show");
        hasQsjxArticles = false;
        jxArticlesPosition = -1;
        if (needShow) {
            if (mDataSource.size() >  0 && mDataSource.get(0) instanceof Qsjx)
                return;

            String value = SharePreferenceUtils.getSharePreferencesValue("qsjx_articles");
            if (!TextUtils.isEmpty(value) && Looper.getMainLooper() == Looper.myLooper()) {
                SharePreferenceUtils.setSharePreferencesValue("qsjx_articles_need_show", false);
                try {
                    Qsjx qsjx = new Qsjx();
                    qsjx.fromJsonObject(new JSONObject(value));
                    if (mDataSource.size() == 0 || !mDataSource.contains(qiushiEmpty)) {
                        hasQsjxArticles = true;
                        insertTop(qsjx);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * One-shot: the stored article is removed once it is inserted. On the first-open flag, the
     * list is notified and the flash runs after 500 ms, then that flag is cleared.
     */
    private void setQsjxArticleData() {
        boolean needShow = SharePreferenceUtils.getSharePreferencesBoolValue("qsjx_article_need_show");
        hasQsjxArticle = false;
        jxArticlePosition = -1;
        if (needShow) {
            if (mDataSource.size() >  0 && mDataSource.get(0) instanceof Qsjx)
                return;

            String value = SharePreferenceUtils.getSharePreferencesValue("qsjx_article");
            if (!TextUtils.isEmpty(value) && Looper.getMainLooper() == Looper.myLooper()) {
                SharePreferenceUtils.setSharePreferencesValue("qsjx_article_need_show", false);
                try {
                    RssArticle article = RssArticle.createRssArticle(new JSONObject(value));
                    insertTop(article);
                    hasQsjxArticle = true;
                    SharePreferenceUtils.remove("qsjx_article");
                    if (mListView != null && SharePreferenceUtils.getSharePreferencesBoolValue("qsjx_article_need_show_first_open")) {
                        getAdapter().notifyDataSetChanged();
                        mListView.postDelayed(blinkRunnable, 500);
                        SharePreferenceUtils.setSharePreferencesValue("qsjx_article_need_show_first_open", false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (CytatroException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Removes the first item only when more than one item exists, then unregisters itself, so it
     * acts at most once.
     */
    private BroadcastReceiver mWelcomeLoginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mDataSource != null && mDataSource.size() > 1) {
                mDataSource.remove(0);
                getAdapter().notifyDataSetChanged();
            }
            mLocalBroadcastManager.unregisterReceiver(mWelcomeLoginReceiver);
        }
    };

    /**
     * Set from loadPageNo at the start of each fillDataSource.
     */
    private int curPage = 1;

    @Override
    protected String handleUrl(String pullMode) {
        mIsLoadingData = true;
        StringBuffer urlBuffer = new StringBuffer(mUrl).append("?").append("page=" + loadPageNo);
        urlBuffer.append("&count=" + PAGE_NUM);
        if ("refresh".equals(pullMode)) {
            ptr.setLoadMoreEnable(false);
        }
        String url = urlBuffer.toString();
        DebugUtil.debug(TAG, "target url:" + url);
        return url;
    }

    @Override
    protected void handleData(String result, String pullMode) {
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject json = new JSONObject(result);
                int err = json.optInt("err");

                // On a double login: re-auth if a user is logged in, log out, restore the URL,
                // then reload with the same pull mode.
                if (err == SimpleHttpTask.ERROR_DOUBLE_LOGIN) {
                    // 重复登录：重新认证、登出后重新加载
                    if (QsbkApp.isUserLogin()) {
                        ReAuthActivity.launchWithTag(QsbkApp.getInstance(), mUrl);
                    }
                    UserLogoutHelper uh = new UserLogoutHelper(mActivity);
                    uh.doLogout();
                    initURLAndUniqName();
                    loadData(pullMode);
                    return;
                } else if (err == -10000) {
                    String errMessage = json.optString("err_msg");
                    LogoutActivity.launchWithMessage(QsbkApp.getInstance(), errMessage);
                    UserLogoutHelper uh = new UserLogoutHelper(mActivity);
                    uh.doLogout();
                    initURLAndUniqName();
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            boolean refreshData = fillDataSource(result, "refresh".equals(pullMode));
            // The tip shows only when a refresh brings no data.
            showTips(!refreshData && "refresh".equals(pullMode));
            // loadPageNo is 2 only after page 1 loaded with more pages left. If page 1 was also
            // the last page, the counter stays at 1 and nothing is cached.
            if (loadPageNo == 2 && refreshData) {
                FileCache.cacheTextToDiskImmediately(mActivity, mUniqueName, result);
            }
            lastRefreshFirstPageTime = System.currentTimeMillis();
            ListViewHelper.saveLastUpdateTime(mActivity, mUniqueName);
            if (isSelected()) {
                ReadQiushi.markSend();
            }

            if (isSelected() && loadPageNo == 2) {
                ReadQiushi.setFirstArticleRead(mDataSource);
            }

            mIsLoadingData = false;
            isRefreshing = false;

            resume(true);

            if (mActivity instanceof MainActivity) {
                ((MainActivity) mActivity).requestHideSmallTips(this);
            }
        } else if (TextUtils.isEmpty(result)) {
            // An empty response shows a toast that loading failed and resumes the list with 0.
            ToastAndDialog.makeNegativeToast(QsbkApp.mContext, "加载失败，请稍后再试。", Toast.LENGTH_SHORT).show();
            resumeXListView(0, false);
        }
    }

    @Override
    protected boolean hideFootClickView() {
        return true;
    }

    @Override
    public String getFootViewTip() {
        return  "到底啦～";
    }

    @Override
    protected boolean getMore() {
        return false;
    }

    @Override
    public boolean needSubscribeReport() {
        return true;
    }
}
