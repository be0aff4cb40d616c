/*
 * Shows a paged list of circle topic collections fetched over HTTP, with pull-to-refresh and
 * load-more driven by a PtrLayout. After the activity is created, the fragment starts an automatic
 * refresh, which calls onRefresh and loads page 1; each load-more requests the page after
 * currentPage. The HTTP callback parses the response into episodes and appends them to dataSource,
 * the same list the adapter reads, then tells the adapter to redraw. A first-page result replaces
 * the list, and a false has_more flag turns off load-more and shows the footer tip.
 */
package qsbk.app.qycircle.topic;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import qsbk.app.Constants;
import qsbk.app.QsbkApp;
import qsbk.app.R;
import qsbk.app.common.http.SimpleCallBack;
import qsbk.app.common.http.SimpleHttpTask;
import qsbk.app.common.widget.PtrLayout;
import qsbk.app.model.qycircle.CircleTopicEpisode;
import qsbk.app.qycircle.topic.adapter.CircleTopicCollectionsAdapter;
import qsbk.app.utils.ToastAndDialog;
import qsbk.app.utils.UIHelper;

/**
 * 说明:圈子话题
 */
public class CircleTopicRecommendFragment extends Fragment implements PtrLayout.PtrListener, AbsListView.OnScrollListener {

    public static final String TAG = CircleTopicRecommendFragment.class.getSimpleName();

    private PtrLayout ptr;
    SimpleHttpTask task;
    BaseAdapter mAdapter;
    /**
     * Shared by reference with the adapter, so it is changed in place and then followed by
     * notifyDataSetChanged rather than being reassigned.
     */
    ArrayList<CircleTopicEpisode> dataSource = new ArrayList<>();
    private ListView mListView;
    private View footView;
    /**
     * Last page that loaded successfully; it only moves forward inside onSuccess, so a failed
     * load-more asks for the same next page again.
     */
    private int currentPage = 1;
    private static final int FIRST_PAGE = 1;

    /**
     * Passes an empty arguments bundle; the fragment reads no arguments.
     */
    public static CircleTopicRecommendFragment newInstance() {
        CircleTopicRecommendFragment fragment = new CircleTopicRecommendFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.layout_ptr_listview, null);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initwidget(view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after initwidget has assigned ptr in onViewCreated, and posting delays autoRefresh
        // until the view has been queued for layout.
        ptr.post(new Runnable() {
            @Override
            public void run() {
                ptr.autoRefresh();
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void initwidget(View v) {
        ptr = v.findViewById(R.id.ptr);
        mListView = v.findViewById(R.id.listview);
        // Load-more stays off until a first page succeeds, which turns it back on in onSuccess.
        ptr.setLoadMoreEnable(false);
        ptr.setPtrListener(this);
        ptr.setOnScrollListener(this);
        mAdapter = getAdapter();
        footView = LayoutInflater.from(getActivity()).inflate(R.layout.qiushi_listview_foot, null);
        LinearLayout llLayout = footView.findViewById(R.id.foot_lin);
        View leftLine = footView.findViewById(R.id.foot_left_line);
        View rightLine = footView.findViewById(R.id.foot_right_line);
        TextView tips = footView.findViewById(R.id.foot_remind);

        // Footer colors follow the night theme that is active when the view is built; later theme
        // changes do not repaint it.
        if (UIHelper.isNightTheme()) {
            llLayout.setBackgroundColor(0xff19191d);
        } else {
            llLayout.setBackgroundColor(0xfff2f2f2);
        }
        leftLine.setBackgroundColor(0x00000000);
        rightLine.setBackgroundColor(0x00000000);
        tips.setTextColor(UIHelper.isNightTheme() ? 0xff3c3c47 : 0xffb0b0b4);
        tips.setText("没有更多了");

        // The footer is attached before setAdapter and then hidden, so it only appears once the
        // server reports no further pages.
        mListView.addFooterView(footView);
        footView.setVisibility(View.GONE);
        // Reports the visibility change to the VdsAgent SDK; the same pair of calls follows every
        // footer visibility change.
        VdsAgent.onSetViewVisibility(footView, View.GONE);
        mListView.setAdapter(mAdapter);
    }

    private BaseAdapter getAdapter() {
        return new CircleTopicCollectionsAdapter(dataSource, getActivity());
    }

    @Override
    public void onRefresh() {
        // A refresh always restarts from page 1, and a successful response then discards the
        // earlier rows.
        currentPage = FIRST_PAGE;
        loadAllCircleTopicCollection(currentPage);
    }

    @Override
    public void onLoadMore() {
        // Example: with pages 1 to 3 loaded, this requests page 4, while currentPage stays 3 until
        // that response succeeds.
        loadAllCircleTopicCollection(currentPage + 1);
    }

    //加载全部合辑
    private void loadAllCircleTopicCollection(final int page) {
        String url = Constants.CIRCLE_TOPIC_ALL_COLLECTIONS + "?page=" + page;
        task = new SimpleHttpTask(url, new SimpleCallBack() {
            @Override
            public void onSuccess(JSONObject result) {
                hideLoading();
                // A missing err field becomes -1 and is handled as a failure; a missing has_more
                // becomes false, which ends paging.
                int err = result.optInt("err", -1);
                boolean has_more = result.optBoolean("has_more");
                if (err == 0) {
                    // On page 1 the old rows are cleared before the new ones are added, so a
                    // refresh replaces the list instead of appending duplicates.
                    if (page == FIRST_PAGE) {
                        ptr.refreshDone();
                        dataSource.clear();
                        ptr.setLoadMoreEnable(true);
                    }
                    JSONArray array = result.optJSONArray("data");
                    ArrayList<CircleTopicEpisode> list = CircleTopicEpisode.paseJsonArray(array);
                    dataSource.addAll(list);

                    currentPage = page;
                    if (has_more) {
                        ptr.loadMoreDone(true);
                        footView.setVisibility(View.GONE);
                        VdsAgent.onSetViewVisibility(footView, View.GONE);
                    } else {
                        // Last page reached: further load-more is switched off and the footer tip
                        // is shown.
                        ptr.setLoadMoreEnable(false);
                        footView.setVisibility(View.VISIBLE);
                        VdsAgent.onSetViewVisibility(footView, View.VISIBLE);
                    }
                    mAdapter.notifyDataSetChanged();
                } else {
                    // A non-zero err goes through the same path as a network failure, which ends
                    // both the refresh and load-more indicators.
                    onFailure(-1, "数据加载失败");
                }
            }

            @Override
            public void onFailure(int errorCode, String error) {
                hideLoading();
                ptr.refreshDone();
                ptr.loadMoreDone(false);
                // The toast is skipped when the fragment is no longer attached or no message was
                // given; it uses the application context instead of the activity.
                if (!TextUtils.isEmpty(error) && getActivity() != null) {
                    ToastAndDialog.makeNegativeToast(QsbkApp.mContext, error, Toast.LENGTH_SHORT).show();
                }
            }
        });

        task.execute();
        mAdapter.notifyDataSetChanged();
    }

    private void hideLoading() {

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each of these lifecycle overrides forwards the state change to VdsAgent after calling
        // the superclass.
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
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {

        super.setUserVisibleHint(isVisibleToUser);
        VdsAgent.setFragmentUserVisibleHint(this, isVisibleToUser);
    }
}
