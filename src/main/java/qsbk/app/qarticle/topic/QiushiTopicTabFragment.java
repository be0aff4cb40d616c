/*
 * Loads a paged topic list from a url given in the arguments, which defaults to
 * Constants.QIUSHI_TOPIC_LIST. Pull-to-refresh resets to page 1 and load-more asks for the next
 * page. Both go through load, whose mLoading flag allows only one request at a time. Each response
 * appends to mTopics, which the adapter shares, and then finishLoad ends the loading indicators,
 * refreshes the list and shows an empty tip when no topics remain.
 */
package qsbk.app.qarticle.topic;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import qsbk.app.Constants;
import qsbk.app.R;
import qsbk.app.adapter.QiushiTopicAdapter;
import qsbk.app.common.http.SimpleCallBack;
import qsbk.app.common.http.SimpleHttpTask;
import qsbk.app.common.widget.PtrLayout;
import qsbk.app.common.widget.TipsHelper;
import qsbk.app.fragments.BaseFragment;
import qsbk.app.model.qarticle.QiushiTopic;
import qsbk.app.utils.ToastAndDialog;
import qsbk.app.utils.UIHelper;

/**
 * The "话题" feed tab (and the body of QiushiTopicListActivity): a paged list of topics; a tap
 * opens the topic's posts.
 */
public class QiushiTopicTabFragment extends BaseFragment implements PtrLayout.PtrListener {
    private static final String KEY_URL = "url";

    private PtrLayout mPtr;
    private ListView mListView;
    private TipsHelper mTipsHelper;
    private QiushiTopicAdapter mAdapter;
    private final ArrayList<Object> mTopics = new ArrayList<>();
    private String mUrl = Constants.QIUSHI_TOPIC_LIST;
    /**
     * The next page to request; it starts at 1 and is set to one past the page a successful
     * response answered.
     */
    private int mPage = 1;
    /**
     * Set while a request is running; load returns early while it is set, so a refresh during a
     * load does nothing.
     */
    private boolean mLoading;

    public static QiushiTopicTabFragment newInstance(String url) {
        QiushiTopicTabFragment fragment = new QiushiTopicTabFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_URL, url);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments without a url keep the default list url.
        if (getArguments() != null && getArguments().getString(KEY_URL) != null) {
            mUrl = getArguments().getString(KEY_URL);
        }
        View root = inflater.inflate(R.layout.fragment_article_list, container, false);
        mTipsHelper = new TipsHelper(root.findViewById(R.id.tips));
        mPtr = root.findViewById(R.id.ptr_layout);
        mListView = root.findViewById(R.id.list);
        mPtr.setPtrListener(this);
        // Load-more stays off until a response reports has_more.
        mPtr.setLoadMoreEnable(false);
        mAdapter = new QiushiTopicAdapter(mTopics, getActivity(), true, false);
        mListView.setAdapter(mAdapter);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first page is requested as soon as the view exists.
        onRefresh();
    }

    @Override
    public void onRefresh() {
        mPage = 1;
        load();
    }

    @Override
    public void onLoadMore() {
        load();
    }

    private void load() {
        if (mLoading) {
            return;
        }
        mLoading = true;
        // The page is captured for the callback, which uses it to decide whether to clear the list
        // and which page comes next.
        final int page = mPage;
        // A url that already has a query gets "&page=N", otherwise "?page=N"; for example
        // ".../list?type=1" with page 2 becomes ".../list?type=1&page=2".
        String url = mUrl + (mUrl.contains("?") ? "&" : "?") + "page=" + page;
        new SimpleHttpTask(url, new SimpleCallBack() {
            @Override
            public void onSuccess(JSONObject response) {
                // The flag is cleared before the isAdded check so it is not left set when the
                // response arrives after the fragment has been detached.
                mLoading = false;
                if (!isAdded()) {
                    return;
                }
                // Page 1 replaces the list, so a refresh drops old topics; any later page appends
                // to it.
                if (page == 1) {
                    mTopics.clear();
                }
                JSONArray data = response.optJSONArray("data");
                // A missing data array adds nothing, and entries that are not objects are skipped.
                for (int i = 0; data != null && i < data.length(); i++) {
                    JSONObject item = data.optJSONObject(i);
                    if (item != null) {
                        mTopics.add(new QiushiTopic(item));
                    }
                }
                boolean hasMore = response.optBoolean("has_more");
                mPage = page + 1;
                // A missing or false has_more turns load-more off, so no further page is
                // requested.
                mPtr.setLoadMoreEnable(hasMore);
                finishLoad();
            }

            @Override
            public void onFailure(int code, String msg) {
                mLoading = false;
                if (!isAdded()) {
                    return;
                }
                ToastAndDialog.makeNegativeToast(getActivity(), msg).show();
                finishLoad();
            }
        }).execute();
    }

    private void finishLoad() {
        mPtr.refreshDone();
        mPtr.loadMoreDone(true);
        mAdapter.notifyDataSetChanged();
        // The empty tip also shows after a failed first load, since the list stays empty.
        if (mTopics.isEmpty()) {
            mTipsHelper.set(UIHelper.getEmptyAboutContentImg(), getString(R.string.nothing_here));
            mTipsHelper.show();
        } else {
            mTipsHelper.hide();
        }
    }
}
