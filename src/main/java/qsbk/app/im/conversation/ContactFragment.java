/*
 * Shows the logged-in user's friends in a paged list, or search results once setForSearch switches
 * it into search mode, and opening a conversation with a tapped user closes the host activity.
 * Widgets are found in onCreateView, and the presenter and adapter are created in
 * onActivityCreated, so both exist before onResume starts the first refresh. loadData builds the
 * request URL from the presenter's mPage and mHasMore. The presenter fills mUsers and calls back
 * onRefreshComplete, onLoadMoreComplete or onError, which update the adapter, the tips view and
 * the load-more state of ptr.
 */
package qsbk.app.im.conversation;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.growingio.android.sdk.autoburry.VdsAgent;

import qsbk.app.Constants;
import qsbk.app.QsbkApp;
import qsbk.app.R;
import qsbk.app.adapter.ContactQiuYouAdapter;
import qsbk.app.business.network_unavailable.NetworkUnavailableActivity;
import qsbk.app.common.widget.PtrLayout;
import qsbk.app.common.widget.TipsHelper;
import qsbk.app.common.widget.recyclerview.ItemClickSupport;
import qsbk.app.core.presenter.IPageView;
import qsbk.app.fragments.StatisticFragment;
import qsbk.app.im.ConversationActivity;
import qsbk.app.model.me.BaseUserInfo;
import qsbk.app.utils.HttpUtils;
import qsbk.app.utils.LogUtil;
import qsbk.app.utils.ToastAndDialog;
import qsbk.app.utils.UIHelper;

public class ContactFragment extends StatisticFragment implements PtrLayout.PtrListener, ItemClickSupport.OnItemClickListener, IPageView {
    private static final String TAG = ContactFragment.class.getSimpleName();

    public static final String QIU_YOU_RELATION_CHANGED = "QIU_YOU_RELATION_CHANGED";

    /**
     * Created in onActivityCreated; null before then, and setForSearch dereferences it without a
     * check.
     */
    protected ContactPagePresenter mPresenter;
    protected TipsHelper tipsHelper;

    protected PtrLayout ptr;
    protected RecyclerView mListView;

    protected ContactQiuYouAdapter mAdapter;

    /**
     * 是否需要重新加载数据 默认是true
     */
    protected boolean needRefresh = true;

    //--------兼容搜索--------
    private boolean isForSearch;
    private String keyword;

    public static ContactFragment newInstance() {
        Bundle bundle = new Bundle();
        ContactFragment fragment = new ContactFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.e("needRefresh:" + needRefresh);
        // Refresh only once per instance: needRefresh is cleared after the first resume, so
        // returning to the page keeps the loaded list. A guest's page is closing (initData), with no list to load.
        if (needRefresh && QsbkApp.isUserLogin()) {
            ptr.refresh();
            needRefresh = false;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_ptr_recyclerview, container, false);

        initWidget(view);
        return view;
    }

    private void initWidget(View view) {
        tipsHelper = new TipsHelper(view.findViewById(qsbk.app.pay.R.id.tips));
        ptr = view.findViewById(R.id.ptr);
        mListView = view.findViewById(R.id.listview);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mPresenter = new ContactPagePresenter();
        mPresenter.attachView(this);

        // Pull-to-refresh is switched off, so a refresh only starts from code, as in onResume.
        ptr.setRefreshEnable(false);
        mListView.setLayoutManager(new LinearLayoutManager(getContext()));
        ItemClickSupport.addTo(mListView).setOnItemClickListener(this);
        ptr.setLoadMoreEnable(true);
        ptr.setPtrListener(this);

        // The adapter is given the presenter's mUsers, the list the presenter rebuilds after each
        // page.
        mAdapter = new ContactQiuYouAdapter(getActivity(), mPresenter.mUsers);
        mAdapter.setShowRelationship(false);
        mListView.setAdapter(mAdapter);

        initData();
    }

    protected void initData() {
        //未登录时关闭页面
        if (!QsbkApp.isUserLogin() && getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void onRefresh() {
        tipsHelper.hide();

        // Resetting to page 1 makes the presenter clear the current mode's list and report through
        // onRefreshComplete instead of onLoadMoreComplete.
        mPresenter.mHasMore = true;
        mPresenter.mPage = 1;

        loadData();
    }

    @Override
    public void onLoadMore() {
        loadData();
    }

    protected void loadData() {
        // After the server reports no more pages, further refresh or load-more calls do nothing
        // until mHasMore is set true again.
        if (!mPresenter.mHasMore) {
            return;
        }

        if (!HttpUtils.netIsAvailable()) {
            // With no network and nothing listed, load-more is disabled and a full-page retry tip
            // shows; otherwise a toast, and load-more can be tried again.
            ptr.refreshDone();
            ptr.loadMoreDone(false);
            if (mPresenter.mUsers.size() == 0) {
                ptr.setLoadMoreEnable(false);
                tipsHelper.set(UIHelper.getNetworkUnavailableImg(), "加载失败，请点击重试");
                tipsHelper.setRootViewClickLister(v -> {
                    VdsAgent.lambdaOnClick(v);
                    tipsHelper.hide();
                    loadData();

                });
                tipsHelper.setSolutionClickLister(v -> {
                    VdsAgent.lambdaOnClick(v);
                    NetworkUnavailableActivity.launch(getActivity());
                });

                tipsHelper.show();
            } else {
                ToastAndDialog.showTips(QsbkApp.mContext, getResources().getString(R.string.network_not_connected));
            }
            return;

        }

        if (isForSearch) {//处于搜索状态
            // The keyword is encoded before it is appended to the query string.
            mPresenter.loadData(Constants.URL_SEARCH_QIUYOU_REL + "?t=1&q=" + Uri.encode(keyword) + "&page=" + mPresenter.mPage, true);
        } else {
            // REL_GET_FRIENDS is formatted with the logged-in user's id and the current page,
            // which assumes a logged-in user.
            mPresenter.loadData(String.format(
                    Constants.REL_GET_FRIENDS, QsbkApp.getLoginUserInfo().userId, mPresenter.mPage), false);
        }

    }

    @Override
    public void onItemClicked(RecyclerView recyclerView, int position, View v) {
        // Ignores taps whose position is past the end of the list, for example after the list was
        // cleared, and taps after the fragment lost its activity.
        if (mPresenter.mUsers == null || mPresenter.mUsers.size() <= position || getActivity() == null) {
            return;
        }
        BaseUserInfo user = mPresenter.mUsers.get(position);
        ConversationActivity.launch(getActivity(), user);
        // The host activity is closed once the conversation is launched.
        getActivity().finish();
    }

    protected void showEmptyPrompt() {

        tipsHelper.set(UIHelper.getEmptyAboutImImg(), getString(R.string.nothing_here));
        tipsHelper.show();
    }

    @Override
    public void onError(Throwable e) {
        // mPage is not advanced on failure, so the next load asks for the same page again.
        ToastAndDialog.makeNegativeToast(QsbkApp.mContext, e.getMessage(), Toast.LENGTH_SHORT).show();
        ptr.refreshDone();
        ptr.loadMoreDone(false);
    }

    @Override
    public void onRefreshComplete() {
        mAdapter.setKeyword(keyword);
        mAdapter.notifyDataSetChanged();

        ptr.refreshDone();

        // An empty first page shows the "nothing here" tip in place of the list.
        if (mPresenter.mUsers.size() > 0) {
            tipsHelper.hide();
            ptr.loadMoreDone(true);
        } else {
            //无好友页面
            showEmptyPrompt();
        }

        // Load-more stays available only while the presenter reports more pages.
        if (!mPresenter.mHasMore) {
            ptr.setLoadMoreEnable(false);
        } else {
            ptr.setLoadMoreEnable(true);
        }
    }

    @Override
    public void onLoadMoreComplete() {
        mAdapter.setKeyword(keyword);
        mAdapter.notifyDataSetChanged();

        ptr.refreshDone();
        if (!mPresenter.mHasMore) {
            ptr.setLoadMoreEnable(false);
        } else {
            ptr.setLoadMoreEnable(true);
        }
    }

    /**
     * Starts search mode from page 1, so the presenter's first-page path clears earlier search
     * results before adding the new ones. Call only after onActivityCreated.
     */
    public void setForSearch(boolean isForSearch, String keyword) {
        this.isForSearch = isForSearch;
        this.keyword = keyword;

        mPresenter.mHasMore = true;
        mPresenter.mPage = 1;
        loadData();
    }

    /**
     * Callable before the presenter exists; then nothing happens. isForSearch is cleared, so
     * later load-more loads contacts again.
     */
    public void clearSearch() {
        if (mPresenter == null) {
            return;
        }
        keyword = null;
        isForSearch = false;
        mPresenter.clearSearch();

    }

}
