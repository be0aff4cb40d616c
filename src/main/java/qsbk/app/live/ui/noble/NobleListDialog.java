/*
 * Dialog that fetches the noble list for one room and shows it in a RecyclerView, with a count in
 * the title, an empty or error placeholder and a clickable banner. initData relies on the views
 * found in initView: it builds the adapter over mItems and starts loadData. The request callback
 * replaces mItems through refreshData, updates the title from size(), and either shows the empty
 * message or hides the placeholder. The redirect button opens NobleActivity for the anchor and
 * closes the dialog.
 */
package qsbk.app.live.ui.noble;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import qsbk.app.core.model.User;
import qsbk.app.core.net.Callback;
import qsbk.app.core.net.NetRequest;
import qsbk.app.core.net.UrlConstants;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.web.ui.FullScreenWebActivity;
import qsbk.app.core.web.ui.WebActivity;
import qsbk.app.core.widget.BaseDialog;
import qsbk.app.core.widget.EmptyPlaceholderView;
import qsbk.app.live.R;
import qsbk.app.live.model.GiftRankData;

public class NobleListDialog extends BaseDialog {
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private TextView tvTitle;
    private SimpleDraweeView mBanner;
    private EmptyPlaceholderView emptyView;
    private NobleListAdapter mAdapter;
    private User mAnchor;
    /**
     * Shared with the adapter and never reassigned; refreshData changes it in place so the adapter
     * sees the new rows.
     */
    private ArrayList<GiftRankData> mItems = new ArrayList<>();
    private long mRoomId;

    public NobleListDialog(Context context, User user, long roomId) {
        super(context);
        mAnchor = user;
        mRoomId = roomId;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.live_noble_list_dialog;
    }

    @Override
    protected void initView() {
        mBanner = findViewById(R.id.iv_banner);
        tvTitle = findViewById(R.id.tv_title);
        emptyView = findViewById(R.id.empty);
        mLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView = findViewById(R.id.recyclerview);
        mRecyclerView.setLayoutManager(mLayoutManager);
        findViewById(R.id.btn_redirect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                NobleActivity.launch(getContext(), mAnchor);
                dismiss();
            }
        });
    }

    @Override
    protected void initData() {
        refreshTitle();
        // The adapter casts this context to Activity on click, so the dialog must be built on an
        // activity context.
        mAdapter = new NobleListAdapter((BaseActivity) getBaseContext(), mItems);
        mRecyclerView.setAdapter(mAdapter);
        loadData();
    }

    public void loadData() {
        Callback callback = new Callback() {
            @Override
            public void onPreExecute() {
                emptyView.showProgressBar();
            }

            @Override
            public void onSuccess(BaseResponse response) {
                // Rows come from the "f" array of the response.
                List<GiftRankData> data = response.getListResponse("f", new TypeToken<List<GiftRankData>>() {
                });
                if (data != null) {
                    for (GiftRankData item : data) {
                        // For each row, the string in the response's "t" object under the row's t
                        // key has every "$" replaced by the row's a value, and the result becomes
                        // a; for example template "img/$.png" with a "42" gives "img/42.png".
                        item.a = response.parent.optJSONObject("t").optString(item.t).replace("$", item.a);
                    }
                }
                // refreshData runs first because both the title and the empty check read mItems
                // through size().
                refreshData(data);
                refreshTitle();
                if (size() == 0) {
                    emptyView.setEmptyContent(false,
                            R.drawable.noble_list_empty,
                            getContext().getString(R.string.noble_empty),
                            0,
                            "",
                            null);
                } else {
                    emptyView.hide();
                }
                // optJSONObject returns null when "bn" is absent, which showBanner treats as no
                // banner.
                showBanner(response.parent.optJSONObject("bn"));
            }

            @Override
            public Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                // Room id is sent as a decimal string.
                map.put("room_id", Long.toString(mRoomId));
                return map;
            }

            @Override
            public void onFailed(int code, String message) {
                // On failure the list is cleared so the title shows zero, and the error view's
                // retry simply calls loadData again.
                refreshData(null);
                refreshTitle();
                emptyView.showError((Activity) getBaseContext(), code,  new EmptyPlaceholderView.OnEmptyClickListener() {
                    @Override
                    public void onEmptyClick(View v) {
                        loadData();
                    }
                }, false);
            }
        };

        NetRequest.getInstance().get(UrlConstants.LIVE_NOBLE_LIST, callback);
    }

    private void showBanner(JSONObject banner) {
        String pic;
        // A missing banner passes a null URI, which clears the image.
        if (banner != null) {
            pic = banner.optString("url");
        } else {
            pic = null;
        }
        mBanner.setImageURI(pic);
        // A click opens a page only when a picture URL was set; webtp 1 chooses the full-screen
        // web page, any other value the regular one, and the dialog closes in every case.
        mBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                if (!TextUtils.isEmpty(pic)) {
                    int type = banner.optInt("webtp", 0);
                    String url = banner.optString("redirect_url");
                    if (type == 1) {
                        FullScreenWebActivity.launch(getContext(), url);
                    } else {
                        WebActivity.launch(getContext(), url);
                    }
                }
                dismiss();
            }
        });
    }

    public void refreshTitle() {
        // The title string is formatted with the current row count.
        String title = getContext().getString(R.string.noble_list_title, size());
        tvTitle.setText(title);
    }

    /**
     * Null data leaves the list empty; the adapter is notified either way.
     */
    public void refreshData(List<GiftRankData> data) {
        mItems.clear();
        if (data != null) {
            mItems.addAll(data);
        }
        mAdapter.notifyDataSetChanged();
    }

    public int size() {
        return mItems != null ? mItems.size() : 0;
    }

}
