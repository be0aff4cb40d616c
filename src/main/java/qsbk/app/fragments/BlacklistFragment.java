/*
 * Shows the logged-in user's blacklist page by page and lets each user be removed. load fetches
 * the next page when the list first opens and again each time the list is scrolled to its last
 * row; the results are appended to mUsers and rendered by the adapter. A removal posts to the
 * server and drops the user from mUsers on success. refresh redraws the list and toggles the empty
 * text after both.
 */
package qsbk.app.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import qsbk.app.Constants;
import qsbk.app.QsbkApp;
import qsbk.app.R;
import qsbk.app.common.http.SimpleCallBack;
import qsbk.app.common.http.SimpleHttpTask;
import qsbk.app.image.FrescoImageloader;
import qsbk.app.me.userhome.UserHomeActivity;
import qsbk.app.model.me.BaseUserInfo;
import qsbk.app.utils.QbImageHelper;
import qsbk.app.utils.ToastAndDialog;

/**
 * The users the logged-in user has blacklisted, with a button to take each one off the list.
 */
public class BlacklistFragment extends BaseFragment {

    /**
     * Backing list of the adapter; also used directly by item clicks, so positions must match
     * rows.
     */
    private final List<BaseUserInfo> mUsers = new ArrayList<>();
    private BlacklistAdapter mAdapter;
    private TextView mEmpty;
    /**
     * Next page to fetch; it advances only after a successful load, so a failed page is asked for
     * again on the next scroll.
     */
    private int mPage = 1;
    /**
     * Cleared when the server reports no further pages, which stops load for good.
     */
    private boolean mHasMore = true;
    /**
     * Guards against overlapping requests, since onScroll fires repeatedly while the last row is
     * visible.
     */
    private boolean mLoading;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_blacklist, container, false);
        root.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });
        mEmpty = root.findViewById(R.id.empty);
        ListView listView = root.findViewById(R.id.listview);
        mAdapter = new BlacklistAdapter();
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                UserHomeActivity.launch(getActivity(), mUsers.get(position).userId);
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires when the last row is on screen; an empty list is skipped here, so the
                // first page comes only from the direct load call.
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    load();
                }
            }
        });
        load();
        return root;
    }

    private void load() {
        // Nothing is fetched during a running request, after the last page, or when no user is
        // logged in.
        if (mLoading || !mHasMore || !QsbkApp.isUserLogin()) {
            return;
        }
        mLoading = true;
        // The page is formatted into the list URL together with the logged-in user's id.
        String url = String.format(Constants.BLACKLIST_LIST, QsbkApp.getLoginUserInfo().userId, mPage);
        new SimpleHttpTask(url, new SimpleCallBack() {
            @Override
            public void onSuccess(JSONObject response) {
                // Reset before the isAdded check, so a response that arrives after the fragment is
                // gone still frees the guard.
                mLoading = false;
                if (!isAdded()) {
                    return;
                }
                JSONArray array = response.optJSONArray("data");
                // A response without a data array adds nothing but still counts as a loaded page.
                for (int i = 0; array != null && i < array.length(); i++) {
                    BaseUserInfo user = new BaseUserInfo();
                    user.parseBaseInfo(array.optJSONObject(i));
                    mUsers.add(user);
                }
                // A missing has_more reads as false and ends paging.
                mHasMore = response.optBoolean("has_more");
                mPage++;
                refresh();
            }

            @Override
            public void onFailure(int code, String msg) {
                mLoading = false;
                if (isAdded()) {
                    ToastAndDialog.showTips(QsbkApp.mContext, msg);
                }
            }
        }).execute();
    }

    /**
     * Posts the user's id to the removal URL; the list changes only once the server confirms.
     */
    private void remove(final BaseUserInfo user) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("uid", user.userId);
        SimpleHttpTask task = new SimpleHttpTask(SimpleHttpTask.METHOD_POST,
                String.format(Constants.REL_MOVEOFF_BLACKLIST, QsbkApp.getLoginUserInfo().userId), new SimpleCallBack() {
            @Override
            public void onSuccess(JSONObject response) {
                // The user leaves the list even when the fragment is no longer added; only the
                // screen update needs it added.
                mUsers.remove(user);
                if (isAdded()) {
                    refresh();
                    ToastAndDialog.showTips(QsbkApp.mContext, "已移出黑名单");
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                ToastAndDialog.showTips(QsbkApp.mContext, msg);
            }
        });
        task.setMapParams(params);
        task.execute();
    }

    /**
     * The empty text is updated only here, so it shows only after a load or a removal has
     * finished.
     */
    private void refresh() {
        mAdapter.notifyDataSetChanged();
        mEmpty.setVisibility(mUsers.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private class BlacklistAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mUsers.size();
        }

        @Override
        public BaseUserInfo getItem(int position) {
            return mUsers.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_blacklist, parent, false);
            }
            final BaseUserInfo user = getItem(position);
            FrescoImageloader.displayImage((ImageView) convertView.findViewById(R.id.avatar),
                    QbImageHelper.absoluteUrlOfMediumUserIcon(user.userIcon, user.userId));
            ((TextView) convertView.findViewById(R.id.name)).setText(user.userName);
            // The listener is set on every bind because rows are recycled; otherwise a reused row
            // would remove the user it showed before.
            convertView.findViewById(R.id.remove).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    remove(user);
                }
            });
            return convertView;
        }
    }
}
