/*
 * Fetches the topic ranking one page at a time and shows it in a pull-to-refresh list.
 * onViewCreated, onRefresh and onLoadMore all call load, and mTask lets only one request run at a
 * time. The request's callback replaces the list for the first page or appends to it for a later
 * page, then moves mPage on. The server's has_more flag decides whether pulling up may load
 * another page, and an empty list shows a tip instead.
 */
package qsbk.app.qycircle.topic;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import qsbk.app.Constants;
import qsbk.app.QsbkApp;
import qsbk.app.R;
import qsbk.app.common.http.SimpleCallBack;
import qsbk.app.common.http.SimpleHttpTask;
import qsbk.app.common.widget.PtrLayout;
import qsbk.app.common.widget.TipsHelper;
import qsbk.app.fragments.BaseFragment;
import qsbk.app.model.qycircle.CircleTopic;
import qsbk.app.qycircle.topic.adapter.CircleTopicListAdapter;
import qsbk.app.utils.CircleTopicManager;
import qsbk.app.utils.ToastAndDialog;

/**
 * One page of the topic ladder: topics ranked by their posts, paged; week true ranks this week only.
 */
public class TopicsTopFragment extends BaseFragment implements PtrLayout.PtrListener {
    private static final String KEY_WEEK = "week";
    private static final int FIRST_PAGE = 1;

    private PtrLayout mPtr;
    private TipsHelper mTipsHelper;
    private CircleTopicListAdapter mAdapter;
    /**
     * Handed to the adapter when it is built; the callbacks change it in place and then call
     * notifyDataSetChanged.
     */
    private final ArrayList<CircleTopic> mTopics = new ArrayList<>();
    private SimpleHttpTask mTask;
    /**
     * The page the next load asks for. It moves on only after a successful answer, so a failed
     * page is asked for again on the next load-more.
     */
    private int mPage = FIRST_PAGE;

    public static TopicsTopFragment newInstance(boolean week) {
        TopicsTopFragment fragment = new TopicsTopFragment();
        Bundle args = new Bundle();
        args.putBoolean(KEY_WEEK, week);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.layout_ptr_listview, container, false);
        mPtr = v.findViewById(R.id.ptr);
        mTipsHelper = new TipsHelper(v.findViewById(R.id.tips));
        // Load-more stays off until an answer reports has_more.
        mPtr.setLoadMoreEnable(false);
        mPtr.setPtrListener(this);
        mAdapter = new CircleTopicListAdapter(mTopics, getActivity());
        ((ListView) v.findViewById(R.id.listview)).setAdapter(mAdapter);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        load();
    }

    private void load() {
        if (mTask != null) {
            return;
        }
        // Captured so the callbacks know which page this request was for, even if onRefresh resets
        // mPage in the meantime.
        final int page = mPage;
        // Missing arguments mean the all-time ranking; the flag picks "week" or "all" for the URL,
        // formatted in with the page.
        boolean week = getArguments() != null && getArguments().getBoolean(KEY_WEEK);
        mTask = new SimpleHttpTask(String.format(Constants.CIRCLE_TOPIC_RANK, week ? "week" : "all", page), new SimpleCallBack() {
            @Override
            public void onSuccess(JSONObject response) {
                mTask = null;
                // mTask is cleared before this check, so an answer that arrives after the fragment
                // is detached still lets a later load start.
                if (!isAdded()) {
                    return;
                }
                ArrayList<CircleTopic> topics;
                try {
                    topics = CircleTopicManager.parseTopics(response);
                } catch (JSONException e) {
                    // An answer that cannot be parsed is treated like a failed request, which also
                    // stops the refresh or load-more indicator.
                    onFailure(-1, "数据加载失败");
                    return;
                }
                // Page 1 replaces the shown topics, as after a pull-to-refresh; any later page is
                // added after them.
                if (page == FIRST_PAGE) {
                    mTopics.clear();
                    mPtr.refreshDone();
                } else {
                    mPtr.loadMoreDone(true);
                }
                mTopics.addAll(topics);
                mPtr.setLoadMoreEnable(response.optBoolean("has_more"));
                mAdapter.notifyDataSetChanged();
                if (mTopics.isEmpty()) {
                    mTipsHelper.set(0, "还没有上榜的话题");
                    mTipsHelper.show();
                } else {
                    mTipsHelper.hide();
                }
                // Set from the captured page, not incremented, so after page 2 succeeds the next
                // load asks for page 3.
                mPage = page + 1;
            }

            @Override
            public void onFailure(int code, String msg) {
                mTask = null;
                if (!isAdded()) {
                    return;
                }
                // Stops the indicator that matches the requested page and leaves the list and
                // mPage unchanged.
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

    @Override
    public void onRefresh() {
        if (mTask != null) {
            // A running request, possibly for a later page, is cancelled so that the mTask guard
            // does not skip the new first-page load.
            mTask.cancel(true);
            mTask = null;
        }
        mPage = FIRST_PAGE;
        load();
    }

    @Override
    public void onLoadMore() {
        load();
    }
}
