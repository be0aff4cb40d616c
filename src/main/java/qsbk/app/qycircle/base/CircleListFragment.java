/*
 * Shows one circle feed as a pull-to-refresh list. load() fetches the page in mPage from the
 * subclass's getUrl; the first page replaces the posts, and later pages append only posts not
 * already shown. Only one request runs at a time, and onRefresh cancels it before reloading. A
 * resume reloads from page one when the list is empty or the logged-in user changed.
 * CircleArticleBus, registered from onCreate to onDestroy, brings posts edited or deleted
 * elsewhere, and leaving the tab broadcasts a pause to the audio player.
 */
package qsbk.app.qycircle.base;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import qsbk.app.QsbkApp;
import qsbk.app.R;
import qsbk.app.adapter.QiuYouCircleAdapter;
import qsbk.app.common.http.SimpleCallBack;
import qsbk.app.common.http.SimpleHttpTask;
import qsbk.app.common.widget.BaseCell;
import qsbk.app.common.widget.IPageFocus;
import qsbk.app.common.widget.PtrLayout;
import qsbk.app.common.widget.TipsHelper;
import qsbk.app.fragments.IArticleList;
import qsbk.app.model.qycircle.CircleArticle;
import qsbk.app.qycircle.audiotreehole.media.AudioPlayerActivityHelper;
import qsbk.app.qycircle.base.utils.CircleArticleBus;
import qsbk.app.utils.LoginPermissionClickDelegate;
import qsbk.app.utils.ToastAndDialog;

/**
 * A paged circle feed inside the circle tab: the subclass names the url of a page.
 */
public abstract class CircleListFragment extends BaseQiuyouquanFragment implements PtrLayout.PtrListener, IArticleList, IPageFocus,
        QiuYouCircleAdapter.OnNeedLoginListener, CircleArticleBus.OnArticleUpdateListener {

    /**
     * Page numbers start at 1, and only this page clears the list and ends a refresh.
     */
    private static final int FIRST_PAGE = 1;

    private PtrLayout mPtr;
    private ListView mListView;
    private TipsHelper mTipsHelper;
    private QiuYouCircleAdapter mAdapter;
    /**
     * The adapter renders this list directly, so every change to it must be followed by
     * notifyDataSetChanged.
     */
    protected final ArrayList<Object> mArticles = new ArrayList<>();
    private SimpleHttpTask mTask;
    /**
     * The page the next load() requests; it moves forward only after a successful response.
     */
    private int mPage = FIRST_PAGE;
    /**
     * User id seen at the last resume check, null when logged out; a change forces a reload from
     * page one.
     */
    private String mLastLoginId;

    protected abstract String getUrl(int page);

    /**
     * A view above the posts, or null.
     */
    protected View createHeaderView(LayoutInflater inflater, ViewGroup parent) {
        return null;
    }

    protected String getEmptyTips() {
        return "这里还没有动态";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CircleArticleBus.register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.layout_ptr_listview, container, false);
        mTipsHelper = new TipsHelper(v.findViewById(R.id.tips));
        mPtr = v.findViewById(R.id.ptr);
        mListView = v.findViewById(R.id.listview);
        mPtr.setRefreshEnable(true);
        // Load-more stays off until a response says more pages exist.
        mPtr.setLoadMoreEnable(false);
        mPtr.setPtrListener(this);
        View header = createHeaderView(inflater, mListView);
        if (header != null) {
            mListView.addHeaderView(header);
        }
        mAdapter = new QiuYouCircleAdapter(mArticles, getActivity(), this, this);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A click goes to the BaseCell kept as the row view's tag; rows without such a
                // tag, such as a header, do nothing.
                Object tag = view.getTag();
                if (tag instanceof BaseCell) {
                    ((BaseCell) tag).onClick();
                }
            }
        });
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        String userId = QsbkApp.isUserLogin() ? QsbkApp.getLoginUserInfo().userId : null;
        // The list also reloads on each resume while it is still empty, for example after a failed
        // first load.
        if (mArticles.isEmpty() || !TextUtils.equals(mLastLoginId, userId)) {
            mLastLoginId = userId;
            mPage = FIRST_PAGE;
            load();
        }
    }

    private void load() {
        // A request that is already running is never doubled, so a load-more during a load is
        // dropped.
        if (mTask != null) {
            return;
        }
        // The page is captured so the callbacks know which page they answer even if mPage changes
        // meanwhile.
        final int page = mPage;
        mTask = new SimpleHttpTask(getUrl(page), new SimpleCallBack() {
            @Override
            public void onSuccess(JSONObject response) {
                mTask = null;
                // A response that arrives after the fragment is detached is dropped, but mTask is
                // cleared first so a later load can still run.
                if (!isAdded()) {
                    return;
                }
                if (page == FIRST_PAGE) {
                    mArticles.clear();
                    mPtr.refreshDone();
                } else {
                    mPtr.loadMoreDone(true);
                }
                JSONArray items = response.optJSONArray("data");
                for (int i = 0; items != null && i < items.length(); i++) {
                    Object article = CircleArticle.parseJson(items.optJSONObject(i));
                    // contains uses equals on the parsed objects, so posts already shown are
                    // skipped when pages shift.
                    if (article != null && !mArticles.contains(article)) {
                        mArticles.add(article);
                    }
                }
                // has_more may arrive as a boolean or a number. Example: has_more 1 gives
                // optBoolean false but optInt 1, so load-more is enabled; true gives optBoolean
                // true.
                mPtr.setLoadMoreEnable(response.optBoolean("has_more") || response.optInt("has_more", 0) != 0);
                mAdapter.notifyDataSetChanged();
                // The empty tips show only when the whole list is empty, for instance when the
                // first page has no posts.
                if (mArticles.isEmpty()) {
                    mTipsHelper.set(0, getEmptyTips());
                    mTipsHelper.show();
                } else {
                    mTipsHelper.hide();
                }
                onPageLoaded(response, page);
                // mPage advances only on success, so a failed page is requested again by the next
                // load-more.
                mPage = page + 1;
            }

            @Override
            public void onFailure(int code, String msg) {
                mTask = null;
                if (!isAdded()) {
                    return;
                }
                // A failed refresh keeps the posts already shown and only ends the pull indicator.
                if (page == FIRST_PAGE) {
                    mPtr.refreshDone();
                } else {
                    mPtr.loadMoreDone(false);
                }
                ToastAndDialog.showTips(QsbkApp.mContext, msg);
            }
        });
        mTask.execute();
    }

    /**
     * A page came; the subclass may read more than the posts from it.
     */
    protected void onPageLoaded(JSONObject response, int page) {
    }

    /**
     * For subclasses that changed mArticles themselves; it hides the tips when posts exist but
     * never shows them.
     */
    protected void refreshList() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        if (mTipsHelper != null && !mArticles.isEmpty()) {
            mTipsHelper.hide();
        }
    }

    @Override
    public void onRefresh() {
        // Cancelling first is what lets the reload from page one pass the mTask guard in load().
        if (mTask != null) {
            mTask.cancel(true);
            mTask = null;
        }
        // Stored per subclass, because the key includes getClass().getSimpleName().
        recordRefreshTime();
        mPage = FIRST_PAGE;
        load();
    }

    @Override
    public void onLoadMore() {
        load();
    }

    @Override
    public void scrollToTop() {
        if (mListView != null) {
            mListView.setSelection(0);
        }
    }

    @Override
    public void refresh() {
        scrollToTop();
        if (mPtr != null) {
            mPtr.refresh();
        }
    }

    @Override
    public void refreshNow() {
        // Does nothing while any load is running, unlike onRefresh, which cancels it.
        if (mTask == null) {
            onRefresh();
        }
    }

    @Override
    public boolean hasNewArticle() {
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void setSelected(boolean selected) {
        // Only deselection sends the pause, tagged with the subclass name; a null context means
        // the fragment is not attached.
        if (!selected && getContext() != null) {
            AudioPlayerActivityHelper.sendPauseBroadcast(getContext(), getClass().getSimpleName() + "_TabUnSelected");
        }
    }

    @Override
    public void onNeedLogin(CircleArticle article, int requestCode) {
        // The post is kept in mCurrentArticle for when the login screen returns.
        mCurrentArticle = article;
        LoginPermissionClickDelegate.startLoginActivity(this, requestCode);
    }

    @Override
    public void onArticleCreate(CircleArticle circleArticle) {
    }

    @Override
    public void onArticleUpdate(CircleArticle circleArticle) {
        // Only the first post with the same id is updated in place, and the list then redraws
        // once.
        for (Object obj : mArticles) {
            if (obj instanceof CircleArticle && TextUtils.equals(((CircleArticle) obj).id, circleArticle.id)) {
                ((CircleArticle) obj).updateWith(circleArticle);
                mAdapter.notifyDataSetChanged();
                return;
            }
        }
    }

    @Override
    public void onArticleDelete(CircleArticle circleArticle) {
        // remove uses equals, and the list redraws only when a post was actually removed.
        if (mArticles.remove(circleArticle)) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        // Unregistered first so bus events cannot reach a fragment being destroyed; a running
        // request is also cancelled.
        CircleArticleBus.unregister(this);
        if (mTask != null) {
            mTask.cancel(true);
        }
        super.onDestroy();
    }
}
