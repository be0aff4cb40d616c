/*
 * Shows a paged list of posts fetched from mUrl, with pull to refresh, load more, a disk cache of
 * page one, and extra rows (group recommendation, circle topics, top items) mixed into
 * mDataSource, the one list the adapter draws. onViewCreated first shows the cached page through
 * initHistoryData, then initData calls onRefresh. onRefresh and onLoadMore go through loadData,
 * which fetches on a thread pool, then handleData, which parses through fillDataSource and redraws
 * through resume. mLoadGeneration tags each request so that a refresh makes older answers stale,
 * and loadPageNo, loadOver and mIsLoadingData carry the paging state between calls.
 */
package qsbk.app.activity.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import qsbk.app.QsbkApp;
import qsbk.app.R;
import qsbk.app.activity.LogoutActivity;
import qsbk.app.activity.MainActivity;
import qsbk.app.adapter.BaseImageAdapter;
import qsbk.app.business.cache.FileCache;
import qsbk.app.business.media.common.autoplay.NormalListAutoPlayHelper;
import qsbk.app.business.media.common.autoplay.strategy.ListViewStrategy;
import qsbk.app.business.quickcomment.ItemInMiddleHelper;
import qsbk.app.business.share.ShareUtils;
import qsbk.app.business.share.shared.RecommendUtil;
import qsbk.app.common.exception.CytatroException;
import qsbk.app.common.http.SimpleHttpTask;
import qsbk.app.common.otto.RxBusReceiver;
import qsbk.app.common.otto.RxBusUtils;
import qsbk.app.common.widget.PtrLayout;
import qsbk.app.common.widget.TipsHelper;
import qsbk.app.common.widget.qiushi.ArticleCell;
import qsbk.app.core.AsyncTask;
import qsbk.app.fragments.BaseFragment;
import qsbk.app.me.settings.account.ReAuthActivity;
import qsbk.app.model.im.GroupRecommend;
import qsbk.app.model.qarticle.Article;
import qsbk.app.model.qarticle.QiushiEmpty;
import qsbk.app.model.qarticle.RssArticle;
import qsbk.app.model.qycircle.CircleTopic;
import qsbk.app.qarticle.base.ArticleAdapter;
import qsbk.app.qarticle.base.cells.CircleVideoCell;
import qsbk.app.qarticle.detail.slide.SlideActivity;
import qsbk.app.qarticle.subscribe.SubscribeAdapter;
import qsbk.app.utils.HttpClient;
import qsbk.app.utils.HttpUtils;
import qsbk.app.utils.ReportArticle;
import qsbk.app.utils.SharePreferenceUtils;
import qsbk.app.utils.SubscribeReportHelper;
import qsbk.app.utils.ToastAndDialog;
import qsbk.app.utils.UIHelper;

/**
 * A paged post list (pull to refresh, load more) read from mUrl: the base of the feed tabs,
 * topic, history and user post lists. The first page is cached on disk under mUniqueName and
 * shown before the network answers.
 */
public abstract class BaseArticleListViewFragment extends BaseFragment implements PtrLayout.PtrListener,
        AbsListView.OnScrollListener, ArticleAdapter.AcrossChangeDate {
    /**
     * Number of items asked for per page; the base handleUrl sends it as count in every request.
     */
    private static final int PAGE_SIZE = 30;
    /**
     * Request code of the share sheet; onActivityResult matches it to run the share action the
     * user chose.
     */
    private static final int REQUEST_SHARE = 1;
    /**
     * Offset, counted from the first row of the page just added, where insertRecommendTopics
     * places a topic: with 30 rows already listed the topic goes at index 34.
     */
    private static final int TOPIC_OFFSET = 4;
    private static final String PREF_FIRST_DOUBLE_CLICK = "first_double_click_article";

    protected String mUrl;
    /**
     * Key of the disk cache and prefix of the vote point; when it is empty, initHistoryData reads
     * no cache.
     */
    protected String mUniqueName = "";
    /**
     * When true, the first page is shuffled by sort after it has been parsed.
     */
    protected boolean mIsShuffle = false;

    protected Activity mActivity;
    /**
     * Main-thread handler for the delayed resumeXListView runs; onDestroyView clears it so none of
     * them runs after the view is gone.
     */
    protected final Handler mHandler = new Handler(Looper.getMainLooper());
    protected PtrLayout ptr;
    protected ListView mListView;
    protected BaseImageAdapter mAdapter;
    protected View footView;
    protected TipsHelper tipsHelper;
    protected NormalListAutoPlayHelper autoPlayHelper;
    protected ItemInMiddleHelper itemInMiddleHelper;
    /**
     * Shared by reference with the adapter built in getAdapter, so every change here needs
     * notifyDataSetChanged before it shows.
     */
    protected final ArrayList<Object> mDataSource = new ArrayList<>();
    /**
     * Placeholder row; while it is in the list, fillDataSource empties the whole list before
     * reading a page.
     */
    protected final QiushiEmpty qiushiEmpty = new QiushiEmpty();

    protected int total;
    /**
     * Page number the next request asks for; onRefresh sets it to 1 and fillDataSource advances it
     * only while more pages remain.
     */
    protected int loadPageNo = 1;
    /**
     * Set when an answer says there is no next page or brings no items; onLoadMore then only shows
     * the footer.
     */
    protected boolean loadOver;
    protected boolean historyDataLoadOver;
    /**
     * How the current load started: "top_refresh" from onRefresh, "bottom_refresh" from
     * onLoadMore, empty for the cached page; fillDataSource clears the list on "top_refresh".
     */
    protected String currentRefreshWay = "";
    /**
     * isMatch, refreshArticle and oldRefreshArticle follow the first post of each top refresh, the
     * previous one being kept in oldRefreshArticle.
     */
    protected boolean isMatch;
    protected Article refreshArticle;
    protected Article oldRefreshArticle;
    /**
     * Index of the next entry of mTopics to insert; set back to 0 each time the list is cleared.
     */
    protected int nextTopicsPage;
    /**
     * Size of mDataSource before the current page was appended, the base for the topic position.
     */
    protected int oldSize;
    protected int adAnchor;
    protected boolean isResume;
    /**
     * mIsLoadingData marks a request in flight and isRefreshing marks it as a refresh; onRefresh
     * ignores a second call only when both are set.
     */
    protected boolean mIsLoadingData;
    protected boolean isRefreshing;
    protected long lastRefreshFirstPageTime;
    /**
     * Set when the offline tip is tapped, so the next refresh is reported as "tip" rather than
     * "pull".
     */
    protected boolean mIsRefreshViewClicked;
    protected boolean showFootView;
    protected GroupRecommend groupRecommend;
    protected JSONArray mAds;
    protected JSONArray mTopics;

    /**
     * Positions of rows put first by insertTop: jxArticlePosition for an Article,
     * jxArticlesPosition for any other object; -1 means no such row.
     */
    protected int jxArticlesPosition = -1;
    protected int jxArticlePosition = -1;
    protected boolean hasQsjxArticles;
    protected boolean hasQsjxArticle;

    protected View currentSelectedView;
    protected Article currentSelectedArticle;
    protected View collection_icon;

    private boolean mSelected;
    private boolean mForceLoad;
    /**
     * Incremented by each onRefresh; a load whose captured value no longer matches drops its
     * answer.
     */
    private int mLoadGeneration;

    /**
     * Records the first double tap that expands a post's text; true only that first time.
     */
    public static boolean isFristDoubleClick() {
        // The flag is read and then set, so after the first true answer every later call returns
        // false while that preference is kept.
        if (SharePreferenceUtils.getSharePreferencesBoolValue(PREF_FIRST_DOUBLE_CLICK)) {
            return false;
        }
        SharePreferenceUtils.setSharePreferencesValue(PREF_FIRST_DOUBLE_CLICK, true);
        return true;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context is cast to Activity; it is used to launch screens, inflate the footer
        // and read the cache.
        mActivity = (Activity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lists with groups start from the shared GroupRecommend, which fillDataSource may replace
        // from a first page.
        if (hasGroup()) {
            groupRecommend = GroupRecommend.getInstance();
        }
    }

    /**
     * Reads the list settings (mUrl, mUniqueName, ...) from the arguments.
     */
    protected void analysisArguments() {
    }

    protected int getLayoutId() {
        return R.layout.fragment_article_list;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments are read before inflating, so mUrl and mUniqueName are set when initWidget
        // builds the adapter with them.
        analysisArguments();
        View root = inflater.inflate(getLayoutId(), container, false);
        initWidget(root);
        // createListViewStrategy reads autoPlayHelper and mListView, so the helper is assigned and
        // the widgets are built before the strategy is made.
        autoPlayHelper = new NormalListAutoPlayHelper(getLifecycle(), ptr);
        autoPlayHelper.setStategy(createListViewStrategy());
        autoPlayHelper.setSelect(isSelected());
        return root;
    }

    protected void initWidget(View view) {
        tipsHelper = new TipsHelper(view.findViewById(R.id.tips));
        ptr = view.findViewById(R.id.ptr_layout);
        mListView = view.findViewById(R.id.list);
        // Load more starts disabled; fillDataSource enables it once a page says more remain.
        ptr.setLoadMoreEnable(false);
        ptr.setPtrListener(this);
        ptr.setOnScrollListener(this);

        mAdapter = getAdapter();
        mAdapter.setFragmentName(getClass().getSimpleName());
        footView = LayoutInflater.from(mActivity).inflate(R.layout.qiushi_listview_foot, null);
        ((TextView) footView.findViewById(R.id.foot_remind)).setText(getFootViewTip());
        // Unless a subclass hides it, a footer tap loads the next page while getMore allows and
        // pages remain; otherwise, inside MainActivity, it switches to the circle tab.
        if (!hideFootClickView()) {
            footView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getMore() && !loadOver) {
                        onLoadMore();
                    } else if (mActivity instanceof MainActivity) {
                        ((MainActivity) mActivity).goTab(MainActivity.TAB_QIUYOUCIRCLE);
                    }
                }
            });
        }
        mListView.addFooterView(footView);
        // showFootView is read only here; after this, fillDataSource and onLoadMore decide the
        // footer's visibility.
        footView.setVisibility(showFootView ? View.VISIBLE : View.GONE);
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        itemClickListener();
        longClickListener();
        // The cache is shown before initData starts the network load, so a cached first page stays
        // on screen meanwhile.
        initHistoryData();
        initData();
        // A quick comment stored from the list's comment bar shows under its card at once.
        RxBusUtils.receive(this, RxBusUtils.Tag.BUS_EVENT_LIST_QUICK_COMMENT_SUCCESS, new RxBusReceiver<Object>() {
            @Override
            public void receive(Object object) {
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Starts the first network load; a cached first page stays on screen until it answers.
     */
    protected void initData() {
        // Skipped while a load is in flight, unless setForceLoad(true) was called before.
        if (!mIsLoadingData || mForceLoad) {
            onRefresh();
        }
    }

    /**
     * Shows the cached first page, if any.
     */
    public void initHistoryData() {
        if (TextUtils.isEmpty(mUniqueName)) {
            return;
        }
        // A cached page is parsed as a refresh, so it replaces whatever the list held.
        String cached = FileCache.getContentFromDisk(mActivity, mUniqueName);
        if (!TextUtils.isEmpty(cached)) {
            currentRefreshWay = "";
            if (fillDataSource(cached, true)) {
                mAdapter.notifyDataSetChanged();
            }
            // Parsing advanced loadPageNo past the cached page; it goes back to 1 so the network
            // load asks for page one again.
            loadPageNo = 1;
        }
        historyDataLoadOver = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        isResume = true;
        // Each resume may show the offline tip when the list is still empty.
        checkNetworkAvailable();
    }

    /**
     * Reloads the list from its first page, e.g. after the viewer logged in or out.
     */
    public void doResume() {
        // Needs the fragment attached and a URL set; otherwise nothing is reloaded.
        if (isAdded() && mUrl != null) {
            onRefresh();
        }
    }

    @Override
    public void onPause() {
        isResume = false;
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        if (itemInMiddleHelper != null) {
            itemInMiddleHelper.stop();
        }
        // Drops pending resumeXListView runs so they do not touch the list's views after the view
        // is gone.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (mAdapter != null) {
            mAdapter.onDestroy();
        }
        super.onDestroy();
    }

    public boolean isSelected() {
        return mSelected;
    }

    public void setSelected(boolean selected) {
        mSelected = selected;
        // The helper exists only after onCreateView; an earlier call just records the flag, which
        // onCreateView then passes on.
        if (autoPlayHelper != null) {
            autoPlayHelper.setSelect(selected);
        }
    }

    public void setForceLoad(boolean isForceLoad) {
        mForceLoad = isForceLoad;
    }

    protected BaseImageAdapter getAdapter() {
        // isRssArticle also decides how fillDataSource builds each item, so the adapter and the
        // parsed type stay matched.
        if (isRssArticle()) {
            return new SubscribeAdapter(mActivity, mListView, mDataSource, getVotePoint(), mUniqueName, this);
        }
        return new ArticleAdapter(mActivity, mListView, mDataSource, getVotePoint(), mUniqueName, this);
    }

    public String getVotePoint() {
        // The vote point is the cache key with a slash added, so a key of "abc" gives "abc/".
        return mUniqueName + "/";
    }

    protected ListViewStrategy createListViewStrategy() {
        return new ListViewStrategy(autoPlayHelper, mListView) {
            @Override
            protected View getVideoFromItemView(View itemView) {
                // Finds the player that auto-play drives for a row by its cell tag: an image post
                // gives its GIF player, any other post its video player, a circle video cell its
                // player, and every other row none.
                Object tag = itemView.getTag();
                if (tag instanceof ArticleCell) {
                    ArticleCell cell = (ArticleCell) tag;
                    if (cell.article == null) {
                        return null;
                    }
                    return cell.article.isImageArticle() ? cell.gIfVideoPlayerView : cell.videoPlayer;
                }
                return tag instanceof CircleVideoCell ? ((CircleVideoCell) tag).player : null;
            }
        };
    }

    protected boolean hasTopics() {
        return true;
    }

    protected boolean hasAd() {
        return true;
    }

    protected boolean hasGroup() {
        return true;
    }

    protected boolean isRssArticle() {
        return false;
    }

    /**
     * True keeps the rows already listed when page one returns from a load that is not a refresh;
     * false clears them.
     */
    protected boolean canSavePosition() {
        return false;
    }

    protected boolean needShowNetworkUnavailable() {
        return true;
    }

    protected boolean hideFootClickView() {
        return false;
    }

    public String getFootViewTip() {
        return "没有更多内容了";
    }

    /**
     * Whether a tap on the list's footer loads the next page.
     */
    protected boolean getMore() {
        return true;
    }

    public boolean needSubscribeReport() {
        return false;
    }

    /**
     * How many posts of the old list stay below the new ones after a pull to refresh.
     */
    protected int getRemainQiushiAfterRefresh() {
        return 0;
    }

    @Override
    public void onRefresh() {
        // Only a refresh already in flight is ignored; a refresh during load more goes ahead and,
        // through mLoadGeneration, makes that answer stale.
        if (mIsLoadingData && isRefreshing) {
            return;
        }
        isRefreshing = true;
        // The generation rises before the network check, so even an offline refresh makes pending
        // answers stale.
        mLoadGeneration++;
        loadOver = false;
        adAnchor = 0;
        loadPageNo = 1;
        currentRefreshWay = "top_refresh";
        if (tipsHelper != null) {
            tipsHelper.hide();
        }
        // Offline: no request is made, the spinner closes after 500 ms and the offline tip may
        // show.
        if (!HttpUtils.netIsAvailable()) {
            resumeXListView(500, false);
            checkNetworkAvailable();
            return;
        }
        if (mIsRefreshViewClicked) {
            mIsRefreshViewClicked = false;
            refreshStatistics("tip");
        } else {
            refreshStatistics("pull");
        }
        loadData("refresh");
    }

    @Override
    public void onLoadMore() {
        if (loadOver) {
            ptr.loadMoreDone(true);
            ptr.setLoadMoreEnable(false);
            footView.setVisibility(View.VISIBLE);
            return;
        }
        if (mIsLoadingData) {
            return;
        }
        currentRefreshWay = "bottom_refresh";
        loadData("loadmore");
    }

    /**
     * Statistics hook for a refresh, by where it came from ("pull", "tip").
     */
    protected void refreshStatistics(String from) {
    }

    /**
     * Appends the paging arguments: for mUrl "x?a=1" on page 2 this gives "x?a=1&page=2&count=30";
     * without a "?" the first separator is "?".
     */
    protected String handleUrl(String pullMode) {
        String sep = mUrl.contains("?") ? "&" : "?";
        return mUrl + sep + "page=" + loadPageNo + "&count=" + PAGE_SIZE;
    }

    protected void loadData(final String pullMode) {
        // Without a URL the loading state ends at once and nothing is fetched.
        if (TextUtils.isEmpty(mUrl)) {
            resumeXListView(0, false);
            return;
        }
        mIsLoadingData = true;
        // The generation and the URL are fixed here on the main thread, so the background task
        // uses the page number of this call.
        final int generation = mLoadGeneration;
        final String url = handleUrl(pullMode);
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                try {
                    // A CytatroException becomes a null result, which handleData treats as a
                    // failed load.
                    return HttpClient.getIntentce().get(url);
                } catch (CytatroException e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String result) {
                // Answers that reach a detached fragment or come from before the latest refresh
                // are dropped, leaving the loading flags to the newer load.
                if (!isAdded() || generation != mLoadGeneration) {
                    return;
                }
                handleData(result, pullMode);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    protected void handleData(String result, String pullMode) {
        // Cleared first so that every exit below leaves no load marked as in flight.
        mIsLoadingData = false;
        if (TextUtils.isEmpty(result)) {
            isRefreshing = false;
            ToastAndDialog.makeNegativeToast(QsbkApp.mContext, "加载失败，请稍后再试。", 0).show();
            resumeXListView(0, false);
            return;
        }
        try {
            JSONObject json = new JSONObject(result);
            int err = json.optInt("err");
            // These error codes only open an account screen; handling goes on below, where
            // fillDataSource returns false for any nonzero err.
            if (err == SimpleHttpTask.ERROR_DOUBLE_LOGIN && QsbkApp.isUserLogin()) {
                ReAuthActivity.launchWithTag(QsbkApp.getInstance(), mUrl);
            } else if (err == -10000) {
                LogoutActivity.launchWithMessage(QsbkApp.getInstance(), json.optString("err_msg"));
            }
        } catch (JSONException e) {
            isRefreshing = false;
            resumeXListView(0, false);
            return;
        }
        // The page number is read before parsing advances it, so only a filled page one is written
        // to the cache.
        int page = loadPageNo;
        boolean filled = fillDataSource(result, "refresh".equals(pullMode));
        if (filled && page == 1) {
            FileCache.cacheTextToDisk(mActivity, mUniqueName, result);
        }
        if ("refresh".equals(pullMode)) {
            lastRefreshFirstPageTime = System.currentTimeMillis();
        }
        isRefreshing = false;
        resume(true);
        // Inside MainActivity, asks the activity to hide its small tips for this fragment once a
        // load has finished.
        if (mActivity instanceof MainActivity) {
            ((MainActivity) mActivity).requestHideSmallTips(this);
        }
    }

    /**
     * Parses one page ({"items": [...], "total", "has_more"}) into mDataSource.
     *
     * @return false when the page was an error or brought nothing
     */
    protected boolean fillDataSource(String data, boolean refresh) {
        try {
            // A list showing the placeholder row is emptied before the page is read.
            if (mDataSource.contains(qiushiEmpty)) {
                mDataSource.clear();
            }
            JSONObject json = new JSONObject(data);
            if (json.optInt("err") != 0) {
                String msg = json.optString("err_msg");
                if (isSelected() && !TextUtils.isEmpty(msg)) {
                    ToastAndDialog.makeNegativeToast(QsbkApp.mContext, msg, 0).show();
                }
                return false;
            }
            JSONArray items = json.optJSONArray("items");
            total = json.optInt("total");
            // Without a has_more field, a non-empty items array means more may follow.
            boolean hasMore = json.has("has_more") ? json.optBoolean("has_more") : items != null && items.length() > 0;
            int count = items == null ? 0 : items.length();
            // has_more true with 0 items still ends paging; has_more false with 30 items lists
            // them and shows the footer.
            loadOver = !hasMore || count == 0;
            ptr.setLoadMoreEnable(!loadOver);
            footView.setVisibility(loadOver && count > 0 ? View.VISIBLE : View.GONE);
            // The old rows are replaced on a refresh, a top refresh, or page one of a list that
            // does not keep its position, and topic paging restarts with them.
            if (refresh || currentRefreshWay.equals("top_refresh") || (loadPageNo == 1 && !canSavePosition())) {
                mDataSource.clear();
                nextTopicsPage = 0;
                setNoNewerArticle();
            }
            oldSize = mDataSource.size();
            for (int i = 0; i < count; i++) {
                JSONObject item = items.optJSONObject(i);
                if (item == null) {
                    continue;
                }
                try {
                    Article article = isRssArticle() ? RssArticle.createRssArticle(item) : Article.createArticle(item);
                    // The first post of a top refresh becomes refreshArticle, and the one it
                    // replaces moves to oldRefreshArticle.
                    if (currentRefreshWay.equals("top_refresh") && i == 0) {
                        isMatch = false;
                        if (refreshArticle != null) {
                            oldRefreshArticle = refreshArticle;
                        }
                        refreshArticle = article;
                    }
                    // Posts already listed (by equals) and posts the user reported are skipped, so
                    // overlapping pages add no duplicates.
                    if (!mDataSource.contains(article) && !ReportArticle.mReportArtcicle.keySet().contains(article.id)) {
                        mDataSource.add(article);
                    }
                } catch (CytatroException e) {
                    e.printStackTrace();
                }
            }
            if (loadPageNo == 1 && mIsShuffle) {
                sort(mDataSource);
            }
            // Page one may carry groups, which replace the shared GroupRecommend instance.
            if (hasGroup() && loadPageNo == 1 && json.optJSONArray("groups") != null && json.optJSONArray("groups").length() > 0) {
                GroupRecommend.setInstance(GroupRecommend.parse(json));
                groupRecommend = GroupRecommend.getInstance();
            }
            // The group row is placed at index 15 only when more than 15 rows exist; with 16 rows
            // it goes before the last one.
            if (hasGroup() && loadPageNo == 1 && groupRecommend != null && mDataSource.size() > 15) {
                mDataSource.add(15, groupRecommend);
            }
            // mTopics is replaced by each page's topics (null when absent), and one topic is
            // inserted per page.
            if (hasTopics() && RecommendUtil.hasCircleTopicInQiushi()) {
                mTopics = json.optJSONArray("topics");
                insertRecommendTopics();
            }
            // isNull is also true for a missing key, so ads are read only when the field is
            // present and not null.
            if (hasAd() && !json.isNull("ads")) {
                initAdData(json.getJSONArray("ads"));
            }
            refreshAdList();
            // The page number advances only while more pages remain, so after the last page a new
            // request asks for the same page.
            if (!loadOver) {
                loadPageNo++;
            }
            // An answer with no items returns false even after clearing the list, so handleData
            // does not cache it.
            return count > 0;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Shuffles the first page of a list whose order is not meaningful.
     */
    protected void sort(List<Object> dataSource) {
        Collections.shuffle(dataSource);
    }

    protected void setNoNewerArticle() {
        isMatch = true;
    }

    /**
     * Puts the next recommended circle topic of the answer's "topics" after the TOPIC_OFFSET-th post of
     * the page just added.
     */
    public void insertRecommendTopics() {
        // The list must hold at least position rows, since add at the size appends; each call uses
        // up one entry of mTopics even when that entry is not inserted.
        int position = oldSize + TOPIC_OFFSET;
        if (mTopics == null || nextTopicsPage >= mTopics.length() || mDataSource.size() < position) {
            return;
        }
        CircleTopic topic = CircleTopic.parse(mTopics.optJSONObject(nextTopicsPage++));
        if (topic != null && !mDataSource.contains(topic)) {
            mDataSource.add(position, topic);
            SubscribeReportHelper.addRecord(topic.hashCode(), "topic", position);
        }
    }

    protected void initAdData(JSONArray ads) {
        mAds = ads;
    }

    protected void refreshAdList() {
        if (hasAd()) {
            insertFeedAd();
        }
    }

    protected void insertFeedAd() {
    }

    protected boolean autoLoadMoreWhenDataSizeTooSmall() {
        // True for 1 to 3 rows while more pages remain and nothing is loading.
        return !loadOver && !mIsLoadingData && mDataSource.size() > 0 && mDataSource.size() < 4;
    }

    protected void insertTop(Object obj) {
        // Null or already-listed objects are ignored; a new row goes first and moves every other
        // row down one.
        if (obj == null || mDataSource.contains(obj)) {
            return;
        }
        mDataSource.add(0, obj);
        if (obj instanceof Article) {
            jxArticlePosition = 0;
        } else {
            jxArticlesPosition = 0;
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Ends the refresh and load-more states and redraws the list; an empty list shows the empty
     * prompt.
     */
    protected void resume(boolean isCreate) {
        // Both pull states end here, the list redraws and auto-play rechecks which row to play;
        // the middle-item helper starts only while resumed.
        mIsLoadingData = false;
        ptr.refreshDone();
        ptr.loadMoreDone(true);
        mAdapter.notifyDataSetChanged();
        if (mDataSource.isEmpty()) {
            showEmptyPrompt();
        } else if (tipsHelper != null) {
            tipsHelper.hide();
        }
        if (autoPlayHelper != null) {
            autoPlayHelper.setDataLoad(true);
            autoPlayHelper.updateAutoPlayState();
        }
        if (isResume) {
            handleItemInMiddle();
        }
    }

    protected void resumeXListView(int delay, final boolean pageResume) {
        // Posted on the main thread after the delay; pageResume goes to loadMoreDone, and the
        // failure paths above pass false.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (ptr == null) {
                    return;
                }
                mIsLoadingData = false;
                isRefreshing = false;
                ptr.refreshDone();
                ptr.loadMoreDone(pageResume);
            }
        }, delay);
    }

    protected void handleItemInMiddle() {
        if (itemInMiddleHelper != null) {
            itemInMiddleHelper.start();
        }
    }

    protected void showEmptyPrompt() {
        // Skipped once detached, since getString needs an attached fragment.
        if (tipsHelper == null || !isAdded()) {
            return;
        }
        tipsHelper.set(UIHelper.getEmptyAboutContentImg(), getString(R.string.nothing_here));
        tipsHelper.show();
    }

    protected void checkNetworkAvailable() {
        if (tipsHelper == null || !needShowNetworkUnavailable()) {
            return;
        }
        // The offline tip shows only when offline and the list is empty; tapping it hides the tip
        // and refreshes, reported as "tip".
        if (!HttpUtils.netIsAvailable() && mDataSource.isEmpty()) {
            tipsHelper.set(UIHelper.getNetworkUnavailableImg(), getString(R.string.network_not_connected));
            tipsHelper.setRootViewClickLister(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tipsHelper.hide();
                    mIsRefreshViewClicked = true;
                    onRefresh();
                }
            });
            tipsHelper.show();
        }
    }

    public void scrollToTop() {
        if (mListView != null) {
            mListView.setSelection(0);
        }
    }

    public void delete(Article article) {
        // Redraws only when the article was in the list.
        if (mDataSource.remove(article) && mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Drops the posts of a user who was just blacklisted.
     */
    public void deleteArticleAfterBlack(String userId) {
        boolean changed = false;
        // Walks backwards so that removing a row does not shift the rows still to be checked.
        for (int i = mDataSource.size() - 1; i >= 0; i--) {
            Object item = mDataSource.get(i);
            if (item instanceof Article && ((Article) item).user != null && TextUtils.equals(userId, ((Article) item).user.userId)) {
                mDataSource.remove(i);
                changed = true;
            }
        }
        if (changed && mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    protected void itemClickListener() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item comes from the list's own adapter, so the footer row gives a
                // non-Article and the tap does nothing.
                Object item = parent.getAdapter().getItem(position);
                if (!(item instanceof Article)) {
                    return;
                }
                Object flag = null;
                try {
                    // A one-shot tag on the list is read and cleared here; only Boolean.TRUE
                    // passes true to SlideActivity.launch.
                    flag = mListView.getTag(R.id.listview_click_id);
                    mListView.setTag(R.id.listview_click_id, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Intent intent = new Intent(mActivity, SlideActivity.class);
                onItemClickExtra(intent, item);
                // The detail screen gets the whole list and the index of the tapped post in it.
                SlideActivity.launch(mActivity, intent, mDataSource, mDataSource.indexOf(item), Boolean.TRUE.equals(flag),
                        getClass().getSimpleName());
            }
        });
    }

    /**
     * Lets a list add extras to (or adjust the item for) the detail screen it opens.
     */
    protected void onItemClickExtra(Intent intent, Object item) {
    }

    protected void longClickListener() {
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Object item = parent.getAdapter().getItem(position);
                if (!(item instanceof Article)) {
                    // Non-post rows also consume the long press, so no click follows it.
                    return true;
                }
                currentSelectedView = view;
                currentSelectedArticle = (Article) item;
                if (view != null && view.getTag() instanceof ArticleCell) {
                    // collection_icon keeps the previous cell's share layout when this view has no
                    // ArticleCell tag.
                    collection_icon = ((ArticleCell) view.getTag()).shareLayout;
                }
                share();
                return true;
            }
        });
    }

    /**
     * Opens the share sheet for currentSelectedArticle; the choice comes back in onActivityResult.
     */
    public void share() {
        if (currentSelectedArticle == null) {
            return;
        }
        // Whether the post is already in the collection is passed to the share sheet.
        boolean isCollect = QsbkApp.allCollection.contains(currentSelectedArticle.id);
        ShareUtils.openShareDialog(this, mActivity, REQUEST_SHARE, isCollect, currentSelectedArticle, collection_icon);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A positive result code is the chosen action; after a report the post is recorded, the
        // report is sent and the post leaves this list.
        if (requestCode == REQUEST_SHARE && resultCode > 0 && currentSelectedArticle != null) {
            ShareUtils.doShare(resultCode, mActivity, this, currentSelectedArticle, collection_icon);
        } else if (requestCode == ShareUtils.REQUEST_REPORT && resultCode > 0 && currentSelectedArticle != null) {
            ReportArticle.setReportArticle(currentSelectedArticle, resultCode);
            ReportArticle.reportHandler(true);
            delete(currentSelectedArticle);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Scroll events pass to the middle-item helper only when one exists.
        if (itemInMiddleHelper != null) {
            itemInMiddleHelper.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (itemInMiddleHelper != null) {
            itemInMiddleHelper.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
