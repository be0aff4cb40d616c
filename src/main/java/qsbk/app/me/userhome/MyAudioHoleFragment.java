/*
 * Shows a paged, pull-to-refresh list of one user's audio circle articles, each page fetched by
 * page number plus the current latitude and longitude. loadArticles drives the flow: onLocateDone,
 * onRefresh and onLoadMore call it, and its callback merges parsed articles into the shared
 * articles list the adapter reads, advances currentPage, enables load-more from has_more and
 * finally calls refreshFootAndTip to choose between the empty tip, the list and the end footer.
 * CircleArticleBus create, update and delete events patch that same list for audio articles only,
 * between register in onCreate and unregister in onDestroy. Audio is paused on refresh, load-more,
 * pause, deselection and deletion.
 */
package qsbk.app.me.userhome;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import qsbk.app.Constants;
import qsbk.app.QsbkApp;
import qsbk.app.R;
import qsbk.app.activity.BaseTabActivity;
import qsbk.app.adapter.QiuYouCircleAdapter;
import qsbk.app.business.media.voice.VoiceInListView;
import qsbk.app.business.nearby.api.LocationHelper;
import qsbk.app.business.network_unavailable.NetworkUnavailableActivity;
import qsbk.app.business.share.ShareUtils;
import qsbk.app.common.http.SimpleCallBack;
import qsbk.app.common.http.SimpleHttpTask;
import qsbk.app.common.widget.ArticleMoreOperationbar;
import qsbk.app.common.widget.BaseCell;
import qsbk.app.common.widget.IPageFocus;
import qsbk.app.common.widget.PtrLayout;
import qsbk.app.common.widget.TipsHelper;
import qsbk.app.common.widget.listview.ListViewUtils;
import qsbk.app.common.widget.listview.SingleItemShowOnScreenSupport;
import qsbk.app.common.widget.qiuyoucircle.AudioCell;
import qsbk.app.core.AsyncTask;
import qsbk.app.fragments.BaseNearbyFragment;
import qsbk.app.model.qycircle.CircleArticle;
import qsbk.app.qycircle.audiotreehole.media.AudioPlayerManager;
import qsbk.app.qycircle.audiotreehole.widget.AbsAudioPlayView;
import qsbk.app.qycircle.audiotreehole.widget.AudioPlayDurationSession;
import qsbk.app.qycircle.base.utils.CircleArticleBus;
import qsbk.app.qycircle.detail.CircleArticleActivity;
import qsbk.app.utils.HttpClient;
import qsbk.app.utils.HttpUtils;
import qsbk.app.utils.ListUtil;
import qsbk.app.utils.LoginPermissionClickDelegate;
import qsbk.app.utils.ToastAndDialog;
import qsbk.app.utils.UIHelper;

public class MyAudioHoleFragment extends BaseNearbyFragment implements PtrLayout.PtrListener , BaseTabActivity.ILoadingState,
                                                                    LocationHelper.LocationCallBack, CircleArticleBus.OnArticleUpdateListener,
        QiuYouCircleAdapter.OnNeedLoginListener, IPageFocus, ShareUtils.OnCircleShareStartListener {

    /**
     * Wraps the articles list itself, so every change to articles must be followed by
     * notifyDataSetChanged to reach the screen.
     */
    private QiuYouCircleAdapter adapter;
    private PtrLayout ptr;
    private ListView listView;
    private TipsHelper tipsHelper;
    private View mHeader;
    private TextView mDynamicCount;


    /**
     * Copied from the server's has_more after each successful page; onRefresh resets it to true
     * before reloading.
     */
    private boolean hasMore;
    private static final int FIRST_PAGE = 1;
    /**
     * Page number put into the next request URL; it is incremented only after a page is parsed, so
     * after the first load it is 2 and onLoadMore asks for page 2.
     */
    private int currentPage = FIRST_PAGE;
    /**
     * Holds parsed articles in display order; the bus callbacks treat an empty list as nothing
     * loaded yet and ignore events.
     */
    private ArrayList<Object> articles;
    /**
     * Read from the "in_user_home" argument, which newInstance does not put, so it stays false
     * unless the arguments carry it; it gates the count header.
     */
    private boolean inUserHome;
    private OnLoadCompleteListener listener;
    private String uid;
    private View footView;
    private VoiceInListView mVoiceHelper;
    private boolean mIsSelected;
    private boolean fromManage;

    /**
     * Arguments set here are read in onAttach, so creating the fragment another way leaves
     * getArguments null there.
     */
    public static MyAudioHoleFragment newInstance(String uid, boolean fromManage) {
        MyAudioHoleFragment f = new MyAudioHoleFragment();
        Bundle args = new Bundle();
        args.putString("uid", uid);
        args.putBoolean("fromManage", fromManage);
        f.setArguments(args);
        return f;
    }

    public void setOnLoadCompleteListener(OnLoadCompleteListener l) {
        listener = l;
    }

    @Override
    public void onAttach(Activity activity) {
        // Arguments are read before super.onAttach so uid is ready before any view or request is
        // built.
        uid = getArguments().getString("uid");
        inUserHome = getArguments().getBoolean("in_user_home");
        fromManage = getArguments().getBoolean("fromManage");
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CircleArticleBus.register(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Starts the first page load as soon as the view exists, without waiting for a location
        // callback.
        onLocateDone();
    }

    @Override
    public void onDestroy() {
        CircleArticleBus.unregister(this);
        super.onDestroy();
    }

    @Override
    public void onFillContentView(LayoutInflater inflater, ViewGroup container,
                                  Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.layout_ptr_listview, container, false);
        tipsHelper = new TipsHelper(v.findViewById(R.id.tips));

        ptr = v.findViewById(R.id.ptr);
        listView = v.findViewById(R.id.listview);

        // Header is inflated but not attached here; loadArticles adds it only in user-home mode
        // once the first page reports a total.
        mHeader = inflater.inflate(R.layout.user_home_qiushi_header, listView, false);
        mHeader.findViewById(R.id.user_home_qiushi_sort).setVisibility(View.GONE);
        mDynamicCount = mHeader.findViewById(R.id.user_home_qiushi_count);
        container.addView(v);
        ptr.setLoadMoreEnable(false);
        ptr.setPtrListener(this);

        articles = new ArrayList<Object>();
        adapter = new QiuYouCircleAdapter(articles,getActivity(), this, this);
        // Flag 1 marks the viewer as the owner of this list, 2 anyone else, including logged-out
        // viewers.
        if (QsbkApp.isUserLogin() && TextUtils.equals(uid, QsbkApp.getLoginUserInfo().userId)) {
            adapter.flag = 1;
        } else {
            adapter.flag = 2;
        }
        adapter.inUserHome = this.inUserHome;


        // Footer is added before setAdapter and hidden; refreshFootAndTip decides when it appears.
        footView = LayoutInflater.from(getActivity()).inflate(R.layout.my_dynamic_listview_foot,null);
        View leftLine = footView.findViewById(R.id.foot_left_line);
        View rightLine = footView.findViewById(R.id.foot_right_line);
        TextView remind = footView.findViewById(R.id.foot_remind);

        // Each color pair picks the night-theme value first and the day value second.
        footView.setBackgroundColor(UIHelper.isNightTheme() ? 0xff19191d : 0xfff2f2f2);
        leftLine.setBackgroundColor(UIHelper.isNightTheme() ? 0xff2a2a31 : 0xffdddddf);
        rightLine.setBackgroundColor(UIHelper.isNightTheme() ? 0xff2a2a31 : 0xffdddddf);
        remind.setTextColor(UIHelper.isNightTheme() ? 0xff3c3c47 : 0xffb0b0b4 );
        remind.setText("到底啦~");


        listView.addFooterView(footView);
        footView.setVisibility(View.GONE);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Maps a list position to an adapter index: with the header attached headerCount
                // is 1, so position 1 opens item 0; positions past the adapter count belong to the
                // footer and are ignored.
                int headerCount = ListUtil.getHeaderCount(listView);
                if (position >= headerCount) {
                    position -= headerCount;
                    if (position < adapter.getCount()) {
                        CircleArticleActivity.launch(getActivity(), (CircleArticle) adapter.getItem(position), false);
                    }
                }
            }
        });

        SingleItemShowOnScreenSupport.addTo(ptr)
                .setOnSingleItemShowOnScreenListener(new SingleItemShowOnScreenSupport.OnSingleItemShowOnScreenListener() {
                    @Override
                    public void onSingleItemShowOnScreen(AbsListView listView, int position) {
                        // Converts the adapter position into a child index of visible rows, e.g.
                        // first visible 5 and position 7 gives child 2; rows off screen are
                        // skipped.
                        int firstV = listView.getFirstVisiblePosition();
                        if (position >= firstV) {
                            int inScreenPosition = position - firstV;
                            if (listView.getChildCount() > inScreenPosition) {
                                View view = listView.getChildAt(inScreenPosition);
                                if (view.getTag() instanceof BaseCell) {
                                    ((BaseCell) view.getTag()).onShowOnScreen(view);
                                }
                            }
                        }
                    }
                });

        // The helper finds a row's player by scanning visible rows for an AudioCell whose position
        // matches, returning null when that row is not on screen.
        mVoiceHelper = new VoiceInListView(listView) {
            @Override
            public AbsAudioPlayView getItemPlayerCallback(ViewGroup parent, int position) {
                int count = parent.getChildCount();
                for (int i = 0; i < count; i++) {
                    Object tag = parent.getChildAt(i).getTag();
                    if (tag instanceof AudioCell) {
                        AudioCell cell = (AudioCell) tag;
                        if (cell.getPosition() == position) {
                            return cell.audioPlayView;
                        }
                    }
                }
                return null;
            }
        };
        mVoiceHelper.attachTo(ptr);
    }

    private void stopAutoPlay() {
        if (mVoiceHelper != null) {
            mVoiceHelper.stop();
        }
    }

    private void loadArticles() {

        // Page and coordinates fill the format pattern in that order; coordinates are passed as
        // strings.
        String url = String.format(Constants.CIRCLE_MY_AUIDO_HOLE, currentPage,
                String.valueOf(LocationHelper.getLatitude()), String.valueOf(LocationHelper.getLongitude()));

        // Offline: the request is skipped and refresh and load-more states are ended; an empty
        // list shows a retry tip whose click reloads, otherwise only a toast appears over the
        // existing items.
        if (!HttpUtils.netIsAvailable()) {
            hideLoading();
            ptr.refreshDone();
            ptr.setLoadMoreEnable(false);
            if (articles.size() == 0) {
                tipsHelper.set(UIHelper.getNetworkUnavailableImg(), "加载失败，请点击重试");
                tipsHelper.setRootViewClickLister(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tipsHelper.hide();
                        loadArticles();
                    }
                });
                tipsHelper.setSolutionClickLister(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NetworkUnavailableActivity.launch(getActivity());
                    }
                });
                tipsHelper.show();
            } else {
                ToastAndDialog.showTips(QsbkApp.mContext,
                        getResources().getString(R.string.network_not_connected));
            }

            return;
        }

        new SimpleHttpTask(url, new SimpleCallBack() {
            @Override
            public void onSuccess(JSONObject response) {

                // The response may arrive after the screen is gone, so nothing is touched then.
                if (getActivity() == null || getActivity().isFinishing())
                    return;
                hideLoading();
                JSONArray items = null;
                try {
                    items = response.getJSONArray("data");
                    hasMore = response.optBoolean("has_more");
                    int total = response.optInt("total");
                    if (listener != null) {
                        // The listener is told the list is empty when total is zero or negative,
                        // regardless of how many items this page returned.
                        listener.onLoadComplete(total <= 0);
                    }
                    // The first page clears the list only now, so old items stay visible while the
                    // refresh is in flight.
                    if (currentPage == FIRST_PAGE) {
                        articles.clear();
                        ptr.refreshDone();
                    } else
                        ptr.loadMoreDone(true);
                    int length = items.length();

                    for (int i = 0; i < length; i++) {
                        JSONObject item = items.optJSONObject(i);
                        Object article = CircleArticle.parseJson(item);
                        // Null parse results are dropped and items already present, by equals, are
                        // skipped, so overlapping pages add no duplicates.
                        if (article != null && !articles.contains(article)) {
                            articles.add(article);
                        }
                    }
                    footView.setVisibility(View.GONE);
                    if (!hasMore)
                        ptr.setLoadMoreEnable(false);
                    else
                        ptr.setLoadMoreEnable(true);
                    // On the first page the header is removed before any re-add so it is never
                    // attached twice; with total 12 it comes back showing the count text, with
                    // total 0 it stays removed.
                    if (inUserHome) {
                        if (currentPage == FIRST_PAGE) {
                            mHeader.setVisibility(View.GONE);
                            listView.removeHeaderView(mHeader);
                            if (total > 0) {
                                mHeader.setVisibility(View.VISIBLE);
                                listView.addHeaderView(mHeader);
                                mDynamicCount.setText(String.format("%s条动态", total));
                            }
                        }
                    }
                    // Reached only when parsing finishes without an exception, so a failed page is
                    // requested again next time.
                    currentPage++;
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    // json格式不对
                    e.printStackTrace();
                    ToastAndDialog.makeNegativeToast(QsbkApp.mContext, "数据解析出错", Toast.LENGTH_SHORT)
                            .show();
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastAndDialog.makeNegativeToast(QsbkApp.mContext,
                            HttpClient.getLocalErrorStr(), 0).show();
                }
                // Runs after both success and parse errors so the tip and footer always match the
                // list's current size.
                refreshFootAndTip();
            }

            @Override
            public void onFailure(int statusCode, String msg) {

                // A failed request leaves currentPage unchanged, so the next pull or load-more
                // retries the same page.
                ToastAndDialog.makeNegativeToast(QsbkApp.mContext, msg, Toast.LENGTH_SHORT).show();
                hideLoading();
                if (currentPage == FIRST_PAGE) {
                    ptr.refreshDone();
                } else {
                    ptr.loadMoreDone(false);
                }
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Decides between the empty tip and the list. An empty list shows the nothing-here image for
     * the owner; other viewers see whatever the tip last held.
     */
    private void refreshFootAndTip() {
        footView.setVisibility(View.GONE);

        if (articles == null || articles.size() == 0) {
            if (QsbkApp.isUserLogin() && QsbkApp.getLoginUserInfo().userId.equals(uid)) {
                tipsHelper.set(UIHelper.getEmptyAboutContentImg(),getString(R.string.nothing_here));
                tipsHelper.show();
            } else {
                tipsHelper.show();
            }
        } else {
            tipsHelper.hide();
            if (!hasMore) {
                // Posted so the check runs after the list lays out the new rows; the end footer
                // appears only when the list can scroll either way, so a list that fits on screen
                // shows none.
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (ListViewUtils.canScrollList(listView, 1) || ListViewUtils.canScrollList(listView, -1)){
                            footView.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onRefresh() {
        // Page and hasMore are reset before loading so the response is treated as a first page and
        // clears the list.
        showLoading(false);
        currentPage = FIRST_PAGE;
        hasMore = true;
        loadArticles();
        pauseAudio();
    }

    @Override
    public void onLoadMore() {

        // Relies on currentPage already pointing at the next page from the last success.
        loadArticles();
        pauseAudio();
    }

    @Override
    public void onLocateDone() {
        loadArticles();
    }

    private void pauseAudio(){
        AudioPlayerManager.getInstance(getContext()).pause();
    }
    /**
     * New audio articles go to the top, but only on the owner's list and only once something has
     * loaded; an empty list keeps its tip.
     */
    @Override
    public void onArticleCreate(CircleArticle article) {
        if (articles == null || articles.size() == 0) {
            return;
        }
        if (!article.isAudioType()) {
            return;
        }
        if (QsbkApp.isUserLogin() && QsbkApp.getLoginUserInfo().userId.equals(uid)) {
            articles.add(0, article);
            adapter.notifyDataSetChanged();
            refreshFootAndTip();
        }
    }

    @Override
    public void onArticleUpdate(CircleArticle article) {
        if (articles == null || articles.size() == 0) {
            return;
        }
        if (!article.isAudioType()) {
            return;
        }
        // Matches by id and updates the first match in place, so the adapter's rows keep the same
        // objects.
        for (int i = 0; i < articles.size(); i++) {
            if (articles.get(i) instanceof  CircleArticle) {
                CircleArticle a = (CircleArticle) articles.get(i);
                if (TextUtils.equals(a.id, article.id)) {
                    a.updateWith(article);
                    break;
                }
            }
        }
        adapter.notifyDataSetChanged();
        refreshFootAndTip();
    }

    @Override
    public void onArticleDelete(CircleArticle article) {
        if (articles == null || articles.size() == 0) {
            return;
        }
        if (!article.isAudioType()) {
            return;
        }
        // Removal uses equals, the same test that filters duplicates when pages load.
        if (articles.contains(article)) {
            articles.remove(article);
            adapter.notifyDataSetChanged();
        }
        // If the deleted article's audio is the one loaded in the player, playback stops and saved
        // progress is cleared; otherwise the player is paused and play views keyed by this
        // activity's class name are refreshed.
        if (article.audio != null) {
            if (TextUtils.equals(article.audio.url, AudioPlayerManager.getInstance(getContext()).getDataSource())) {
                AudioPlayerManager.getInstance(getContext()).stop();
                AudioPlayDurationSession.removeAudioPlayProgress();
            } else {
                pauseAudio();
                AbsAudioPlayView.updateLeftAudioPlay(getActivity().getClass().getSimpleName());
            }
        }
        refreshFootAndTip();
    }


    /**
     * Lets outside code redraw rows without changing data; does nothing before the view is built.
     */
    public void notifyDataChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onNeedLogin(CircleArticle article, int target) {
        // The target code is passed through so the login screen can report which action needed a
        // login.
        LoginPermissionClickDelegate.startLoginActivity(this, target);
    }

    @Override
    public void onResume() {
        super.onResume();
        checkAutoPlay();
    }

    @Override
    public void onPause() {
        super.onPause();
        pauseAudio();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Play views tied to this activity's class name are refreshed once this list's rows are
        // gone.
        AbsAudioPlayView.updateLeftAudioPlay(getActivity().getClass().getSimpleName());
    }

    /**
     * Selection by the host tab re-checks autoplay; losing selection pauses audio.
     */
    @Override
    public void setSelected(boolean selected) {
        mIsSelected = selected;
        if (selected) {
            checkAutoPlay();
        }else{
            pauseAudio();
        }
    }

    @Override
    public void onCircleShareStart(CircleArticle article) {
        onCircleShareStart(article, null, null);
    }

    @Override
    public void onCircleShareStart(CircleArticle article, String shareType, View view) {
        // The report-or-copy type opens the operation bar; every other type opens the share
        // dialog, told whether the viewer owns this list.
        if ("type_report_or_copy".equals(shareType)) {
            ArticleMoreOperationbar.showOperation(getActivity(), article);
        } else {
            ShareUtils.openShareDialog(this, 1, article, shareType, view, QsbkApp.isUserLogin() && TextUtils.equals(uid, QsbkApp.getLoginUserInfo().userId));
        }
    }

    /**
     * Called after each successful page with empty true when the server total is zero or negative.
     */
    public interface OnLoadCompleteListener {
        void onLoadComplete(boolean empty);
    }

    private void checkAutoPlay() {
    }

}
