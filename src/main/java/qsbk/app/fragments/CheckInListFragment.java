/*
 * Shows one check-in ranking from the server for a given user id and list type, with pull to
 * refresh and load more through PtrLayout. onRefresh restarts from page 1 and onLoadMore asks for
 * the next page; both go through load, which allows one request at a time. A successful response
 * appends ranked rows, decides whether more can load, and done stops the pull indicators and shows
 * an empty tip when there are no rows.
 */
package qsbk.app.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import qsbk.app.Constants;
import qsbk.app.R;
import qsbk.app.adapter.BaseImageAdapter;
import qsbk.app.common.http.SimpleCallBack;
import qsbk.app.common.http.SimpleHttpTask;
import qsbk.app.common.widget.PtrLayout;
import qsbk.app.common.widget.TipsHelper;
import qsbk.app.core.AsyncTask;
import qsbk.app.me.userhome.UserHomeActivity;
import qsbk.app.utils.ToastAndDialog;
import qsbk.app.utils.UIHelper;

/**
 * One check-in ranking: 1 everyone, 0 the users the given user follows, 2 this week.
 */
public class CheckInListFragment extends BaseFragment implements PtrLayout.PtrListener {
    public static final int TYPE_FOLLOW = 0;
    public static final int TYPE_ALL = 1;
    public static final int TYPE_WEEK = 2;

    private String mUserId;
    private int mType;
    private int mPage = 1;
    private boolean mLoading;
    private PtrLayout mPtr;
    private TipsHelper mTipsHelper;
    private RankAdapter mAdapter;
    private final ArrayList<RankItem> mItems = new ArrayList<>();

    /**
     * The arguments are read back in onCreateView, so a fragment made without them fails there.
     */
    public static CheckInListFragment newInstance(String userId, int type) {
        CheckInListFragment fragment = new CheckInListFragment();
        Bundle args = new Bundle();
        args.putString("uid", userId);
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mUserId = getArguments().getString("uid");
        // A missing type falls back to the all-users ranking.
        mType = getArguments().getInt("type", TYPE_ALL);
        View root = inflater.inflate(R.layout.fragment_article_list, container, false);
        mTipsHelper = new TipsHelper(root.findViewById(R.id.tips));
        mPtr = root.findViewById(R.id.ptr_layout);
        ListView listView = root.findViewById(R.id.list);
        mPtr.setPtrListener(this);
        // Load more stays off until the first response says there are more pages.
        mPtr.setLoadMoreEnable(false);
        mAdapter = new RankAdapter(mItems, getActivity());
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is read through the list's own adapter and checked by type, so only
                // rank rows open a user's page.
                Object item = parent.getAdapter().getItem(position);
                if (item instanceof RankItem) {
                    UserHomeActivity.launch(getActivity(), ((RankItem) item).userId);
                }
            }
        });
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first page is fetched as soon as the view exists, through the same path as a pull to
        // refresh.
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
        // A refresh or load more requested during a running request is dropped; a refresh still
        // resets mPage to 1.
        if (mLoading) {
            return;
        }
        mLoading = true;
        // The requested page is captured so the response is handled as that page: page 1 replaces
        // the rows and later pages are appended.
        final int page = mPage;
        new SimpleHttpTask(String.format(Constants.CHECK_IN_RANK, mUserId, mType, page), new SimpleCallBack() {
            @Override
            public void onSuccess(JSONObject response) {
                mLoading = false;
                if (!isAdded()) {
                    return;
                }
                if (page == 1) {
                    mItems.clear();
                }
                JSONArray items = response.optJSONArray("items");
                for (int i = 0; items != null && i < items.length(); i++) {
                    JSONObject item = items.optJSONObject(i);
                    if (item != null) {
                        // Items without a rank take their place in the list: after page 1 clears
                        // the list, the first item gets rank 1 because the size is read before the
                        // add.
                        mItems.add(new RankItem(item, mItems.size() + 1));
                    }
                }
                // Computed from the captured page, so the next request follows the page that
                // actually loaded.
                mPage = page + 1;
                // A missing has_more reads as false and turns load more off.
                mPtr.setLoadMoreEnable(response.optBoolean("has_more"));
                done();
            }

            @Override
            public void onFailure(int code, String msg) {
                mLoading = false;
                if (isAdded()) {
                    ToastAndDialog.makeNegativeToast(getActivity(), msg).show();
                    // done runs on failure too, so the pull indicators stop and the empty tip can
                    // show.
                    done();
                }
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void done() {
        mPtr.refreshDone();
        // Both indicators are ended whether the request was a refresh or a load more.
        mPtr.loadMoreDone(true);
        mAdapter.notifyDataSetChanged();
        if (mItems.isEmpty()) {
            mTipsHelper.set(UIHelper.getEmptyAboutContentImg(), getString(R.string.nothing_here));
            mTipsHelper.show();
        } else {
            mTipsHelper.hide();
        }
    }

    static class RankItem {
        final int rank;
        final int days;
        final String userId;
        final String userName;
        final String userIcon;

        /**
         * A missing user object leaves id, name and icon as empty strings, and a missing days
         * reads as 0.
         */
        RankItem(JSONObject json, int position) {
            rank = json.optInt("rank", position);
            days = json.optInt("days");
            JSONObject user = json.optJSONObject("user");
            userId = user == null ? "" : user.optString("id");
            userName = user == null ? "" : user.optString("login");
            userIcon = user == null ? "" : user.optString("icon");
        }
    }

    private static class RankAdapter extends BaseImageAdapter<RankItem> {

        RankAdapter(ArrayList<RankItem> items, Activity activity) {
            super(items, activity);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = _mInflater.inflate(R.layout.item_check_in_rank, parent, false);
            }
            RankItem item = getItem(position);
            ((TextView) convertView.findViewById(R.id.rank_index)).setText(String.valueOf(item.rank));
            ((TextView) convertView.findViewById(R.id.rank_name)).setText(item.userName);
            ((TextView) convertView.findViewById(R.id.rank_days)).setText(
                    convertView.getResources().getString(R.string.check_in_days, item.days));
            // The avatar is loaded by the base adapter from the icon value as given.
            displayAvatar((ImageView) convertView.findViewById(R.id.rank_avatar), item.userIcon);
            return convertView;
        }
    }
}
