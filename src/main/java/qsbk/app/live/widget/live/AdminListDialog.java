/*
 * Dialog listing the admins of one live room: initData wires an adapter to the shared mItems list,
 * then loadData fetches the room's admins from the server. On success the response's "t" value
 * becomes the admin limit, "m" replaces the items, and the title and empty view are redrawn. On
 * failure the list is cleared and the placeholder shows an error whose click reruns loadData.
 * refreshTitle, refreshEmptyView and refreshData only read or rewrite mItems and mMaxAdminCount,
 * so they can be called again after the list changes.
 */
package qsbk.app.live.widget.live;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import qsbk.app.core.net.Callback;
import qsbk.app.core.net.NetRequest;
import qsbk.app.core.net.UrlConstants;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.widget.BaseDialog;
import qsbk.app.core.widget.EmptyPlaceholderView;
import qsbk.app.live.R;
import qsbk.app.live.adapter.AdminAdapter;
import qsbk.app.live.model.LiveAdmin;

public class AdminListDialog extends BaseDialog {
    private TextView tvTitle;
    private EmptyPlaceholderView emptyView;
    private RecyclerView mRecyclerView;
    /**
     * The same list object is handed to AdminAdapter, so refreshData changes it in place;
     * assigning a new list here would leave the adapter drawing the old one.
     */
    private ArrayList<LiveAdmin> mItems = new ArrayList<LiveAdmin>();
    private LinearLayoutManager mLayoutManager;
    private AdminAdapter mAdapter;
    /**
     * Shown in the title until a successful response overwrites it with the server's "t" value.
     */
    private int mMaxAdminCount = 2;

    private long mLiveChatRoomId;

    public AdminListDialog(Context context, long liveChatRoomId) {
        super(context);

        this.mLiveChatRoomId = liveChatRoomId;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.live_admin_list_view;
    }

    @Override
    protected void initView() {
        tvTitle = findViewById(R.id.tv_title);
        emptyView = findViewById(R.id.empty);
        mLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView = findViewById(R.id.recyclerview);
        mRecyclerView.setLayoutManager(mLayoutManager);
    }

    @Override
    protected void initData() {
        // The title is drawn before any data arrives, so it first shows a count of 0 against the
        // default limit of 2.
        refreshTitle();
        // The context returned by getBaseContext must be a BaseActivity here (and an Activity in
        // onFailed), or the cast throws ClassCastException.
        mAdapter = new AdminAdapter(this, (BaseActivity) getBaseContext(), mItems, mLiveChatRoomId);
        mRecyclerView.setAdapter(mAdapter);
        // Must run after setAdapter, because the callbacks end in refreshData, which calls
        // mAdapter.notifyDataSetChanged.
        loadData();
    }

    public void loadData() {
        NetRequest.getInstance().get(UrlConstants.LIVE_ADMIN_LIST, new Callback() {
            @Override
            public void onPreExecute() {
                emptyView.showProgressBar();
            }

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("room_id", Long.toString(mLiveChatRoomId));
                return params;
            }

            @Override
            public void onSuccess(BaseResponse response) {
                mMaxAdminCount = response.getSimpleDataInt("t");

                List<LiveAdmin> list = response.getListResponse("m", new TypeToken<List<LiveAdmin>>() {
                });
                refreshData(list);

                refreshTitle();
                refreshEmptyView();
            }

            @Override
            public void onFailed(int errorCode, String message) {
                // A failed load empties the list, so the title falls back to 0 against the last
                // known limit.
                refreshData(null);
                refreshTitle();
                emptyView.showError((Activity) getBaseContext(), errorCode, new EmptyPlaceholderView.OnEmptyClickListener() {
                    @Override
                    public void onEmptyClick(View view) {
                        // The retry issues the same request, so onPreExecute shows the progress
                        // bar again.
                        loadData();
                    }
                }, false);
            }
        });
    }

    public void refreshEmptyView() {
        // Passes whether the list has any items, so the placeholder follows the list size.
        emptyView.setEmptyContent(size() > 0);
    }

    public void refreshTitle() {
        int count = size();

        tvTitle.setText(getContext().getString(R.string.live_admin_list_title, count, mMaxAdminCount));
    }

    public void refreshData(List<LiveAdmin> list) {
        mItems.clear();

        // A null list leaves the dialog empty instead of throwing.
        if (list != null) {
            mItems.addAll(list);
        }

        mAdapter.notifyDataSetChanged();
    }

    public int size() {
        return mItems != null ? mItems.size() : 0;
    }
}
