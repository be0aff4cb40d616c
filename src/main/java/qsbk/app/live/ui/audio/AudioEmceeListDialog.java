/*
 * Loads a room's emcee list from the server and shows it through AudioEmceeListAdapter, with a
 * count/maximum title and a placeholder for loading, empty and error states. initView finds the
 * views, then initData builds the adapter over mItems and starts loadData. Because the adapter and
 * dialog share mItems, the adapter's removals change the size() that refreshTitle and
 * refreshEmptyView read. A successful load replaces the list and the maximum; a failed load clears
 * the list and offers a retry that reruns loadData.
 */
package qsbk.app.live.ui.audio;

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
import qsbk.app.core.utils.WindowUtils;
import qsbk.app.core.widget.BaseDialog;
import qsbk.app.core.widget.EmptyPlaceholderView;
import qsbk.app.live.R;
import qsbk.app.live.model.LiveAdmin;

public class AudioEmceeListDialog extends BaseDialog {
    private RecyclerView mRecyclerView;
    private AudioEmceeListAdapter mAdapter;
    private ArrayList<LiveAdmin> mItems = new ArrayList<>();
    private long mRoomId;
    private LinearLayoutManager mLayoutManager;
    private EmptyPlaceholderView emptyView;
    private TextView tvTitle;
    /**
     * This maximum is shown in the title until a successful response replaces it with the value
     * under "t".
     */
    private int mMaxCount = 10;

    public AudioEmceeListDialog(Context context, long roomId) {
        super(context);
        this.mRoomId = roomId;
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
        refreshTitle();
        // This must run after initView, since it needs tvTitle and mRecyclerView. The first title
        // is formatted with zero items and the default maximum.
        mAdapter = new AudioEmceeListAdapter(this, (BaseActivity) getBaseContext(), mItems);
        mRecyclerView.setAdapter(mAdapter);
        loadData();
    }

    public void loadData() {
        NetRequest.getInstance().get(UrlConstants.LIVE_EMCEE_LIST, new Callback() {
            @Override
            public void onPreExecute() {
                emptyView.showProgressBar();
            }

            @Override
            public void onSuccess(BaseResponse json) {
                int count = json.getSimpleDataInt("t");
                mMaxCount = count;
                List<LiveAdmin> datas = json.getListResponse("e", new TypeToken<List<LiveAdmin>>() {
                });
                refreshData(datas);
                refreshTitle();
                refreshEmptyView();
            }

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("room_id", Long.toString(mRoomId));
                return params;
            }

            @Override
            public void onFailed(int errorCode, String msg) {
                // Clearing the list leaves the title at 0 out of the last known maximum while the
                // error view offers a retry.
                refreshData(null);
                refreshTitle();
                emptyView.showError((Activity) getBaseContext(), errorCode, new EmptyPlaceholderView.OnEmptyClickListener() {
                    @Override
                    public void onEmptyClick(View view) {
                        loadData();
                    }
                }, false);
            }
        });
    }

    public void refreshEmptyView() {
        emptyView.setEmptyContent(size() > 0);
    }

    public void refreshTitle() {
        int adminCount = size();
        tvTitle.setText(getContext().getString(R.string.live_audio_emcee_list_title, adminCount, mMaxCount));
    }

    /**
     * The list is cleared and refilled in place instead of being swapped, so the adapter's
     * reference stays valid, and null leaves the list empty. Above 3 items the list height is
     * fixed at 240dp: for example, 4 items set 240dp, while a first load of 3 keeps the layout's
     * height.
     */
    public void refreshData(List<LiveAdmin> data) {
        mItems.clear();
        if (data != null) {
            mItems.addAll(data);
            if (mItems.size() > 3) {
                mRecyclerView.getLayoutParams().height = WindowUtils.dp2Px(240);
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    public int size() {
        return mItems != null ? mItems.size() : 0;
    }

}
