/*
 * Shows one category's topics as a paged list with pull-to-refresh and load-more. The category id
 * comes from the arguments set by newInstance. Once the view exists, initwidget wires the
 * PtrLayout, adapter and footer and posts a first-page load. loadTopics is the only request path:
 * it cancels any running task, fetches the page, then clears dataSource for page 1 or appends to
 * it for later pages and turns load-more on or off by has_more. isLoading, currentPage and task
 * are shared by the refresh, load-more and destroy callbacks.
 */
package qsbk.app.qycircle.topic;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import qsbk.app.Constants;
import qsbk.app.QsbkApp;
import qsbk.app.R;
import qsbk.app.common.http.SimpleCallBack;
import qsbk.app.common.http.SimpleHttpTask;
import qsbk.app.common.widget.PtrLayout;
import qsbk.app.common.widget.TipsHelper;
import qsbk.app.model.qycircle.CircleTopic;
import qsbk.app.qycircle.topic.adapter.CircleTopicListAdapter;
import qsbk.app.utils.CircleTopicManager;
import qsbk.app.utils.ToastAndDialog;
import qsbk.app.utils.UIHelper;

public class CircleTopicListFragment extends Fragment implements PtrLayout.PtrListener{
    private static final int FIRST_PAGE = 1;     //第一页页码
    private PtrLayout ptr;
    private ListView mListView;
    /**
     * Handed to the adapter in getAdapter and updated in place before notifyDataSetChanged, so
     * this same list instance must be kept rather than replaced.
     */
    ArrayList<CircleTopic> dataSource = new ArrayList<>();
    SimpleHttpTask task;
    private BaseAdapter mAdapter;
    private boolean hasMore;  //下一页有没有数据
    /**
     * Last page that loaded and parsed successfully; onLoadMore asks for currentPage + 1, so after
     * pages 1 and 2 it requests page 3.
     */
    private int currentPage;  //当前第几页
    /**
     * True while a request is running; onRefresh and onLoadMore do nothing while it is set.
     */
    private boolean isLoading;
    private boolean showFootView = false;
    private View footView;
    private ProgressBar progressBar;   //diyi/ye数据加载圈圈
    private TipsHelper tipsHelper;
    private String categoryId;

    public static CircleTopicListFragment newInstance(String categoryId){
        CircleTopicListFragment fragment=new CircleTopicListFragment();
        Bundle data=new Bundle();
        data.putString("category_id", categoryId);
        fragment.setArguments(data);
        return fragment;
    }

    public CircleTopicListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle data=getArguments();
        if(data!=null)
            categoryId=data.getString("category_id");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_ptr_listview, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initwidget(view);
        showLoading();
    }

    private void initwidget(View view) {
        ptr = view.findViewById(R.id.ptr);
        mListView = view.findViewById(R.id.listview);
        // Load-more stays off until the first page succeeds, so no later page can be requested
        // before page 1 has loaded.
        ptr.setLoadMoreEnable(false);
        ptr.setPtrListener(this);

        mAdapter = getAdapter();

        tipsHelper = new TipsHelper(view.findViewById(qsbk.app.pay.R.id.tips));
        progressBar = view.findViewById(R.id.progress);

        footView = LayoutInflater.from(getActivity()).inflate(R.layout.qiushi_listview_foot, null);
        LinearLayout footLin = footView.findViewById(R.id.foot_lin);
        View footLeftLine = footView.findViewById(R.id.foot_left_line);
        View footRightLine = footView.findViewById(R.id.foot_right_line);
        TextView footRemind = footView.findViewById(R.id.foot_remind);

        /*根据日夜间设置底部加载更多条目样式**/
        footLin.setBackgroundColor(UIHelper.isNightTheme() ? -15132387 : -855310);
        footLeftLine.setBackgroundColor(UIHelper.isNightTheme() ? -14013903 : -2236961);
        footRightLine.setBackgroundColor(UIHelper.isNightTheme() ? -14013903 : -2236961);
        footRemind.setTextColor(UIHelper.isNightTheme() ? -12829625 : -5197644);
        footRemind.setText("没有更多了");
        mListView.addFooterView(footView);
        // showFootView starts false and this class never sets it, so the footer is added but
        // hidden.
        int footVisibility = showFootView ? View.VISIBLE : View.GONE;
        footView.setVisibility(footVisibility);
        VdsAgent.onSetViewVisibility(footView, footVisibility);
        mListView.setAdapter(mAdapter);
        // Posted, so the first load starts on a later pass of the main thread, after onViewCreated
        // has also run showLoading.
        ptr.post(new Runnable() {
            @Override
            public void run() {
                loadTopics(FIRST_PAGE);
            }
        });
    }

    private BaseAdapter getAdapter() {
        return new CircleTopicListAdapter(dataSource, getActivity());
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void loadTopics(final int page) {
        isLoading = true;
        // Only a first-page load hides the tips view; later pages leave it as it is.
        if (page == FIRST_PAGE) {
            tipsHelper.hide();
        }

        // The URL constant is formatted with categoryId first and the page number second.
        String url = String.format(Constants.CIRCLE_TOPIC_CATEGORY_LIST, categoryId,page);
        // Any earlier unfinished request is cancelled before the new one replaces it in task.
        if (task != null&&!task.isCancelled())
            task.cancel(true);

        task = new SimpleHttpTask(url, new SimpleCallBack() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                hideLoading();
                // The progress bar and hasMore are handled before parsing, so both change even
                // when parsing then fails.
                hasMore=jsonObject.optBoolean("has_more");
                try {
                    ArrayList<CircleTopic> topics=CircleTopicManager.parseTopics(jsonObject);
                    // currentPage advances only after parsing succeeds, so after a failed
                    // load-more the next one asks for the same page again.
                    currentPage = page;
                    isLoading = false;

                    // A first-page result replaces the list and turns load-more on; later pages
                    // only append. For example, a refresh after three loaded pages leaves only
                    // page 1's topics.
                    if (page == FIRST_PAGE) {
                        ptr.refreshDone();
                        dataSource.clear();
                        ptr.setLoadMoreEnable(true);
                    }
                    dataSource.addAll(topics);
                    // A missing has_more counts as false, which turns load-more off.
                    if (hasMore) {
                        ptr.loadMoreDone(true);
                    } else {
                        ptr.setLoadMoreEnable(false);
                    }
                    mAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A parse error reuses the failure path with code -1 and a fixed message.
                    onFailure(-1, "数据加载失败");
                }
            }

            @Override
            public void onFailure(int errCode, String reason) {
                hideLoading();
                isLoading = false;
                // Both the refresh and load-more indicators are reset, because this path serves
                // either kind of request.
                ptr.refreshDone();
                ptr.loadMoreDone(false);
                // The toast needs a non-empty reason and a fragment still attached to an activity,
                // and it is built with the app-wide context.
                if (!TextUtils.isEmpty(reason) && getActivity() != null){
                    ToastAndDialog.makeNegativeToast(QsbkApp.mContext, reason , Toast.LENGTH_SHORT).show();
                }
            }
        });
        task.execute();
    }

    private void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(progressBar, View.VISIBLE);
    }

    private void hideLoading() {
        // Does nothing when the bar was never found or is already hidden, so repeated calls change
        // nothing.
        if(progressBar!=null&&progressBar.isShown()) {
            progressBar.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(progressBar, View.GONE);
        }
    }

    @Override
    public void onRefresh() {
        if(!isLoading)
            loadTopics(FIRST_PAGE);
    }

    @Override
    public void onLoadMore() {
        if (!isLoading)
            loadTopics(currentPage + 1);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a still-running request when the fragment is destroyed.
        if (task != null&&!task.isCancelled())
            task.cancel(true);
    }

    /**
     * This and the following lifecycle overrides only forward the event to the GrowingIO VdsAgent
     * after the superclass call.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        VdsAgent.onFragmentHiddenChanged(this, hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        VdsAgent.onFragmentPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        VdsAgent.onFragmentResume(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        VdsAgent.setFragmentUserVisibleHint(this, isVisibleToUser);
    }

}
