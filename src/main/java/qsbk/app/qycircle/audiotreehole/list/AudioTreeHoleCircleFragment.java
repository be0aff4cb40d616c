/*
 * Shows a paged list of audio posts inside the circle section, with a banner entry at the head of
 * the list, pull-to-refresh and load-more. The first load fills the list from a per-user disk
 * cache and goes to the network only when that cache is empty or cannot be parsed. Later loads
 * request the page in currentPage, which is reset to 1 on refresh and advanced after each
 * successful response. PtrLayout callbacks, lifecycle events and tab selection all pause playback
 * through a broadcast. Posts created, edited or deleted elsewhere arrive through CircleArticleBus
 * and are patched into the shared articles list in place.
 */
package qsbk.app.qycircle.audiotreehole.list;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.growingio.android.sdk.autoburry.VdsAgent;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import qsbk.app.Constants;
import qsbk.app.QsbkApp;
import qsbk.app.R;
import qsbk.app.adapter.QiuYouCircleAdapter;
import qsbk.app.business.cache.FileCache;
import qsbk.app.business.media.voice.VoiceInListView;
import qsbk.app.business.nearby.api.LocationHelper;
import qsbk.app.business.network_unavailable.NetworkUnavailableActivity;
import qsbk.app.common.http.HttpCallBack;
import qsbk.app.common.http.HttpTask;
import qsbk.app.common.widget.BaseCell;
import qsbk.app.common.widget.FloatEventLayout;
import qsbk.app.common.widget.IPageFocus;
import qsbk.app.common.widget.PtrLayout;
import qsbk.app.common.widget.TipsHelper;
import qsbk.app.common.widget.qiuyoucircle.AudioCell;
import qsbk.app.fragments.IArticleList;
import qsbk.app.model.qycircle.CircleArticle;
import qsbk.app.model.qycircle.TreeHoleBanner;
import qsbk.app.qycircle.audiotreehole.media.AudioPlayerActivityHelper;
import qsbk.app.qycircle.audiotreehole.media.AudioPlayerManager;
import qsbk.app.qycircle.audiotreehole.widget.AbsAudioPlayView;
import qsbk.app.qycircle.audiotreehole.widget.AudioPlayDurationSession;
import qsbk.app.qycircle.base.BaseQiuyouquanFragment;
import qsbk.app.qycircle.base.QiuyouCircleFragment;
import qsbk.app.qycircle.base.utils.CircleArticleBus;
import qsbk.app.utils.HttpUtils;
import qsbk.app.utils.ListUtil;
import qsbk.app.utils.LogUtil;
import qsbk.app.utils.LoginPermissionClickDelegate;
import qsbk.app.utils.ReadCircle;
import qsbk.app.utils.Statistic;
import qsbk.app.utils.StatisticParams;
import qsbk.app.utils.StringUtils;
import qsbk.app.utils.ToastAndDialog;
import qsbk.app.utils.UIHelper;

public final class AudioTreeHoleCircleFragment extends BaseQiuyouquanFragment implements QiuYouCircleAdapter.OnNeedLoginListener,
        IArticleList, IPageFocus, CircleArticleBus.OnArticleUpdateListener {

    private static final String TAG = "qsbk.audio";
    private static final int FIRST_PAGE = 1;

    public static final String RXBUS_FILTER = AudioTreeHoleCircleFragment.class.getSimpleName();
    /**
     * The page the next network request will ask for; 1 means the response replaces the list
     * instead of extending it.
     */
    private int currentPage = FIRST_PAGE;

    /**
     * The in-flight request, kept so that a pull-to-refresh can cancel it; cleared when its
     * callback finishes.
     */
    private HttpTask currentTask;
    private boolean isTabSelected;
    private PtrLayout ptr;
    private ListView mListView;
    private View mFootView;
    private View mFindMoreView;
    private TipsHelper tipsHelper;
    /**
     * Stays false until the disk cache has been tried once, which routes the first loadAudioDatas
     * call to initHistoryData instead of the network.
     */
    private boolean isLoadedDatasFromHistory;
    /**
     * Holds the banner singleton and parsed CircleArticle objects, which is why the element type
     * is Object; the adapter reads this same list instance.
     */
    private ArrayList<Object> articles;
    private QiuYouCircleAdapter adapter;
    /**
     * The user id seen at the last resume, or null when logged out; a change triggers a full
     * reload.
     */
    private String lastLoginId;

    public static AudioTreeHoleCircleFragment newInstance() {
        Bundle bundle = new Bundle();
        AudioTreeHoleCircleFragment fragment = new AudioTreeHoleCircleFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registering here and unregistering in onDestroy keeps bus events arriving while the view
        // is destroyed; each handler checks for an empty list first.
        super.onCreate(savedInstanceState);
        //注册
        CircleArticleBus.register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return initViews(inflater, container);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initDatas must run before bindViews, because the adapter is built around the articles
        // list it creates.
        initDatas();
        bindViews();
    }

    private View initViews(final LayoutInflater inflater, final ViewGroup container) {
        View rootView = inflater.inflate(R.layout.fragment_circle_voice_tree_hole, container, false);

        ptr = rootView.findViewById(R.id.ptr_articles);
        mListView = rootView.findViewById(R.id.listview);
        ptr.setRefreshEnable(true);

        // Footer shown only when the server reports no more pages; its inner find-more view starts
        // hidden.
        mFootView = LayoutInflater.from(getContext()).inflate(R.layout.no_more_follow_layout, null);
        mFindMoreView = mFootView.findViewById(R.id.go_find_more_id);
        mFindMoreView.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(mFindMoreView, View.GONE);
        mListView.addFooterView(mFootView);

        tipsHelper = new TipsHelper(rootView.findViewById(qsbk.app.pay.R.id.tips));

        setFootViewStatus(true);
        ptr.setPtrListener(mPtrListener);

        // Gives the list voice helper a way to reach the play view of an item by its adapter
        // position.
        mVoiceHelper = new VoiceInListView(mListView) {
            @Override
            public AbsAudioPlayView getItemPlayerCallback(ViewGroup view, int position) {
                // Scans only the attached child views, so an item scrolled off screen has no
                // holder and null is returned.
                final int count = view.getChildCount();
                for (int i = 0; i < count; i++) {
                    View childView = view.getChildAt(i);
                    Object tag = childView.getTag();
                    if (tag instanceof AudioCell) {
                        AudioCell viewHolder = (AudioCell) tag;
                        if (viewHolder.getPosition() == position) {
                            return viewHolder.audioPlayView;
                        }
                    }
                }
                return null;
            }
        };
        mVoiceHelper.attachTo(ptr);

        final Fragment parentFragment = getParentFragment();
        // The scroll listener that drives the parent's floating notification is only attached when
        // the parent is a QiuyouCircleFragment.
        if (parentFragment != null && parentFragment instanceof QiuyouCircleFragment) {
            final QiuyouCircleFragment f = (QiuyouCircleFragment) parentFragment;
            ptr.addOnScrollListener(new FloatEventLayout.FloatScrollListener(f.getActivityNotification()) {
                @Override
                protected boolean handleScrollEvent() {
                    return f.hasActivityInfo();
                }
            });
        }
        return rootView;
    }

    private void initDatas() {
        if (this.articles == null) {
            this.articles = new ArrayList<>();
        }
    }

    private void bindViews() {
        adapter = new QiuYouCircleAdapter(this.articles, getActivity(), this, this);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                // Clicks on header rows are ignored; list rows delegate to the BaseCell stored in
                // the view tag.
                int headerCount = ListUtil.getHeaderCount(mListView);
                boolean inList = position >= headerCount;
                if (inList) {
                    BaseCell holder = (BaseCell) view.getTag();
                    if (holder != null) {
                        holder.onClick();
                    }
                }
            }
        });

        // 长按后弹出分享框
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                int headerCount = ListUtil.getHeaderCount(mListView);
                boolean inList = position >= headerCount;
                // Converts the ListView position to an adapter index, e.g. with one header,
                // position 3 becomes item 2.
                int actualPosition = inList ? position - headerCount : position;
                Object obj = adapter.getItem(actualPosition);
                if (obj instanceof CircleArticle) {
                    if (QsbkApp.isUserLogin()) {
                        onCircleShareStart((CircleArticle) obj);
                    } else {
                        LoginPermissionClickDelegate.startLoginActivity(getActivity());
                    }
                }
                // Returning true consumes the long press even when the item is not an article,
                // such as the banner.
                return true;
            }
        });

        mListView.setAdapter(adapter);
        ReadCircle.trackListView(ptr);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A logged-out user maps to null, so toggling login or switching accounts yields a
        // different value and clears the old user's list.
        String userId = !QsbkApp.isUserLogin() ? null : QsbkApp.getLoginUserInfo().userId;
        if (!TextUtils.equals(lastLoginId, userId)) {
            lastLoginId = userId;
            currentPage = FIRST_PAGE;
            articles.clear();
            adapter.notifyDataSetChanged();
            StatisticParams.getInstance().setRefreshType(StatisticParams.RefreshType.AutoRefresh);
            // Since isLoadedDatasFromHistory is still false on the first load, this goes through
            // the cache for the new user.
            loadAudioDatas();
        }
        //保证更新语音播放状态
        AbsAudioPlayView.updateLeftAudioPlay(getActivity().getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Playback is paused on pause only when this tab is the selected one.
        if (isTabSelected) {
            pauseAudio(new StringBuilder().append(getClass().getSimpleName()).append("_onPause").toString());
        }
    }

    private void pauseAudio(String reason) {
        AudioPlayerActivityHelper.sendPauseBroadcast(getContext(), reason);
    }

    @LoadType
    private String mLoadType = LoadType.none;

    /**
     * SOURCE retention means the annotation serves only compile-time checks of the string values
     * assigned to mLoadType.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface LoadType {
        String none = "none";
        String history = "history";
        String refresh = "refresh";
        String loadmore = "loadmore";
    }

    private void loadAudioDatas() {
        // The cached location is read before building the URL, which carries the page number and
        // coordinates.
        LocationHelper.loadCache();
        final double lat = LocationHelper.getLatitude();
        final double lng = LocationHelper.getLongitude();

        String url = String.format(Constants.CIRCLE_VOICE_SHUDONG_LIST, currentPage, lat, lng);
        // First call only: the cached page is used and this method returns without a request;
        // initHistoryData calls back here if the cache gives nothing.
        if (!isLoadedDatasFromHistory) {
            mLoadType = LoadType.history;
            initHistoryData();
            return;
        }

        //网络不可用
        if (!HttpUtils.netIsAvailable()) {
            ptr.refreshDone();
            ptr.setLoadMoreEnable(false);
            // With an empty list a full-page retry tip is shown; with content already on screen a
            // short tip is enough.
            if (articles.size() == 0) {
                //网络问题情况下，还是显示空数据
                tipsHelper.set(UIHelper.getNetworkUnavailableImg(), "加载失败，请点击重试");
                tipsHelper.setRootViewClickLister(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        tipsHelper.hide();
                        loadAudioDatas();
                    }
                });
                tipsHelper.setSolutionClickLister(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        NetworkUnavailableActivity.launch(getActivity());
                    }
                });
                tipsHelper.show();
            } else {
                ToastAndDialog.showTips(QsbkApp.mContext, getResources().getString(R.string.network_not_connected));
            }
            return;
        }
        LogUtil.i(TAG, "loadAudioDatas, type: " + mLoadType + "，url: " + url);
        currentTask = new HttpTask(url, url, new HttpCallBack() {
            @Override
            public void onSuccess(final String tag, final JSONObject response) {
                try {
                    // fillData clears and rebuilds the list when currentPage is still 1, so the
                    // check below runs before the counter is advanced.
                    fillData(response);
                    if (AudioTreeHoleCircleFragment.this.currentPage == FIRST_PAGE) {
                        ReadCircle.setFirstArticleRead(AudioTreeHoleCircleFragment.this.articles);
                        // Only a first-page response is written to disk, under the per-user cache
                        // tag, so the next cold start opens on that page.
                        FileCache.cacheTextToDisk(QsbkApp.getInstance().getApplicationContext(), getCacheTag(), response.toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    onFailure("", "数据加载失败");
                }
                currentTask = null;
                // Advancing after the response makes the next load-more ask for the following
                // page, e.g. page 1 loaded, then load-more requests page 2.
                AudioTreeHoleCircleFragment.this.currentPage++;
            }

            @Override
            public void onFailure(final String tag, final String msg) {
                // A failed load-more ends with a failure state and a toast; a failed first page
                // only stops the refresh spinner.
                if (AudioTreeHoleCircleFragment.this.currentPage != FIRST_PAGE) {
                    ptr.loadMoreDone(false);
                    ToastAndDialog.makeNegativeToast(QsbkApp.mContext, msg, Toast.LENGTH_SHORT).show();
                } else {
                    ptr.refreshDone();
                }
                currentTask = null;
            }
        });
        currentTask.execute();
    }

    private void initHistoryData() {
        // True only when the cache parsed; otherwise the network is asked instead.
        boolean isNetDataLoaded = false;

        String cache = FileCache.getContentFromDisk(QsbkApp.getInstance().getApplicationContext(), getCacheTag());
        if (!TextUtils.isEmpty(cache)) {
            try {
                fillData(new JSONObject(cache));
                // A cached first page counts as loaded, so a later load-more asks for page 2.
                currentPage++;
                isNetDataLoaded = true;
            } catch (JSONException e) {
                isNetDataLoaded = false;
            }
        }
        // Set before the fallback call so loadAudioDatas takes the network branch instead of
        // recursing into this method.
        isLoadedDatasFromHistory = true;
        if (!isNetDataLoaded) {
            loadAudioDatas();
        }
    }

    private void fillData(final JSONObject response) throws JSONException {
        // A missing data array throws JSONException, which callers treat as a failed or absent
        // load.
        JSONArray array = response.getJSONArray("data");
        // The server flag may arrive as a boolean or as a number; either true or any non-zero
        // value means more pages.
        boolean hasMore = response.optBoolean("has_more") || response.optInt("has_more", 0) != 0;
        boolean noFans = response.optBoolean("no_fans");
        if (AudioTreeHoleCircleFragment.this.currentPage == FIRST_PAGE) {
            AudioTreeHoleCircleFragment.this.articles.clear();
            // On page 1 the banner is placed first, which the create handler relies on when
            // inserting new posts at index 1.
            AudioTreeHoleCircleFragment.this.articles.add(TreeHoleBanner.getInstance());
            ptr.refreshDone();
        } else {
            ptr.loadMoreDone(true);
        }

        int count = array.length();
        for (int i = 0; i < count; i++) {
            Object obj = CircleArticle.parseJson(array.optJSONObject(i));
            // Null parses are skipped and posts already present, by CircleArticle equality, are
            // not added twice across pages.
            if (obj != null && !AudioTreeHoleCircleFragment.this.articles.contains(obj)) {
                AudioTreeHoleCircleFragment.this.articles.add(obj);
            }
        }
        notifyAdapterDataChanged();

        //发现页面刷新显示
        int refreshCount = response.optInt("refresh");
        // The new-content tip is shown only for a user-triggered refresh, with both this fragment
        // and its parent visible and the cache stage done.
        if (getParentFragment() != null && getParentFragment().getUserVisibleHint() && getUserVisibleHint()
                && isLoadedDatasFromHistory && getActivity() != null
                && StringUtils.isEquals(mLoadType, LoadType.refresh)) {
            if (refreshCount > 0) {
                ToastAndDialog.showTips(QsbkApp.mContext, "为您刷新一组新内容");
            } else {
                ToastAndDialog.showTips(QsbkApp.mContext, "没有新内容啦~");
            }
        }
        // Enables load-more and hides the end-of-list footer when more pages exist, and the
        // reverse when none do.
        setFootViewStatus(hasMore);

        //隐藏foot view
        if (count <= 3) {
            mListView.removeFooterView(mFindMoreView);
        }
    }

    @Override
    public boolean hasNewArticle() {
        return false;
    }

    @Override
    public void refreshNow() {
        doRefresh();
    }

    public void notifyAdapterDataChanged() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onNeedLogin(CircleArticle currentArticle, int requestCode) {
        // Stored so the action can continue once the login screen returns with requestCode.
        mCurrentArticle = currentArticle;
        LoginPermissionClickDelegate.startLoginActivity(this, requestCode);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void onDestroyView() {
        // Releases the player along with the view so audio does not keep playing for a list that
        // is gone.
        AudioPlayerManager.getInstance(getContext()).releaseEveryThing();
        super.onDestroyView();
    }

    @Override
    public void scrollToTop() {
        scrollListToTop();
    }

    private PtrLayout.PtrListener mPtrListener = new PtrLayout.PtrListener() {
        @Override
        public void onRefresh() {
            Statistic.getInstance().onEvent(QsbkApp.getInstance(), "contentRefresh",
                    Statistic.getContentRefreshParams(Statistic.getCircleBrowseType(AudioTreeHoleCircleFragment.this.getClass().getSimpleName()),
                            StatisticParams.getInstance().getRefreshType().getValue()));
            mLoadType = LoadType.refresh;
            pauseAudio("PtrLayout_onRefresh");
            // A pending request is cancelled so an older page cannot land after the reset to page
            // 1.
            if (AudioTreeHoleCircleFragment.this.currentTask != null) {
                AudioTreeHoleCircleFragment.this.currentTask.cancel(true);
                AudioTreeHoleCircleFragment.this.currentTask = null;
            }
            recordRefreshTime();
            // Resetting to page 1 makes the next fillData clear the list and reinsert the banner.
            AudioTreeHoleCircleFragment.this.currentPage = FIRST_PAGE;
            loadAudioDatas();
        }

        @Override
        public void onLoadMore() {
            // Load-more keeps currentPage as it is and starts no cancellation; it requests the
            // page after the last one loaded.
            mLoadType = LoadType.loadmore;
            pauseAudio("PtrLayout_onLoadMore");
            loadAudioDatas();
        }
    };

    @Override
    public void refresh() {
        doRefresh();
    }

    private void doRefresh() {
        pauseAudio(new StringBuilder().append(getClass().getSimpleName()).append("_doRefresh").toString());
        if (ptr != null) {
            // Starting the PtrLayout refresh is expected to end in mPtrListener.onRefresh, which
            // performs the reload.
            ptr.refresh();
        }
        scrollListToTop();
    }

    private void scrollListToTop() {
        if (mListView != null) {
            mListView.setSelection(0);
        }
    }

    @Override
    public void setSelected(boolean selected) {
        // Leaving the tab pauses playback immediately; the stored flag also decides whether
        // onPause pauses.
        this.isTabSelected = selected;
        if (!selected) {
            pauseAudio("_TabUnSelected");
        }
    }

    VoiceInListView mVoiceHelper;

    private void setFootViewStatus(boolean hasMore) {
        if (ptr != null) {
            ptr.setLoadMoreEnable(hasMore);
        }
        if (mListView != null) {
            // The footer is the inverse of load-more: visible only when no further page exists.
            int visibility = hasMore ? View.GONE : View.VISIBLE;
            mFootView.setVisibility(visibility);
            VdsAgent.onSetViewVisibility(mFootView, visibility);
        }
    }

    private String getCacheTag() {
        // Appending the user id keeps one cache per account; logged out, the tag is the class name
        // alone.
        return new StringBuilder().append(getClass().getSimpleName()).append(!QsbkApp.isUserLogin() ? "" : QsbkApp.getLoginUserInfo().userId).toString();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //注销
        CircleArticleBus.unregister(this);
    }

    @Override
    public void onArticleCreate(CircleArticle circleArticle) {
        if (articles == null || articles.size() == 0) {
            return;
        }

        // Only posts with audit status 1 are inserted; other statuses are ignored.
        if (circleArticle.auditStatus != 1) {
            return;
        }
        //只处理语音
        if (!circleArticle.isAudioType()) {
            return;
        }
        // New posts go right after the banner when it is present, otherwise at the very top; the
        // list then scrolls to the top.
        if (articles.contains(TreeHoleBanner.getInstance())) {
            articles.add(1, circleArticle);
        } else {
            articles.add(0, circleArticle);
        }
        notifyAdapterDataChanged();
        mListView.setSelection(0);
    }

    @Override
    public void onArticleUpdate(CircleArticle circleArticle) {
        if (articles == null || articles.size() == 0) {
            return;
        }
        //只处理语音
        if (!circleArticle.isAudioType()) {
            return;
        }
        //更新article
        for (int i = 0; i < articles.size(); i++) {
            Object obj = articles.get(i);
            if (obj instanceof CircleArticle) {
                CircleArticle article = (CircleArticle) obj;
                if (TextUtils.equals(article.id, circleArticle.id)) {
                    article.updateWith(circleArticle);
                    notifyAdapterDataChanged();
                    return;
                }
            }
        }
    }

    @Override
    public void onArticleDelete(CircleArticle circleArticle) {
        if (articles == null || articles.size() == 0) {
            return;
        }
        //只处理语音
        if (!circleArticle.isAudioType()) {
            return;
        }
        // Removal relies on CircleArticle equality, so the event object need not be the same
        // instance as the list entry.
        if (articles.contains(circleArticle)) {
            articles.remove(circleArticle);
            notifyAdapterDataChanged();
        }
        if (circleArticle.audio != null) {
            //删除的是当前正在播放的语音，强制停止播放
            if (TextUtils.equals(circleArticle.audio.url, AudioPlayerManager.getInstance(getContext()).getDataSource())) {
                AudioPlayerManager.getInstance(getContext()).stop();
                // Clears the stored playback progress together with the stop.
                AudioPlayDurationSession.removeAudioPlayProgress();
                LogUtil.w(TAG, "删除的是当前播放的audio，stop播放：" + circleArticle.audio.url);
            } else {
                // For any other deletion playback is paused and the remaining play views are
                // refreshed for this activity.
                AudioPlayerManager.getInstance(getContext()).pause();
                AbsAudioPlayView.updateLeftAudioPlay(getActivity().getClass().getSimpleName());
            }
        }
    }
}
