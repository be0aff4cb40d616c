/*
 * A paged list of followed anchors is shown to a logged-in user. A pull-to-refresh layout drives
 * it, and the rows link either into a live room or to the anchor's home page. onRefresh and
 * onLoadMore both go through loadFollowList. The loads share mPageNum, which says which page to
 * fetch next, and isLoadingMore, which marks any request in flight. Results build up in
 * mDatasource, which the adapter reads directly, so each change is followed by
 * notifyDataSetChanged.
 */
package qsbk.app.live.follow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import qsbk.app.Constants;
import qsbk.app.QsbkApp;
import qsbk.app.R;
import qsbk.app.activity.base.BaseActionBarActivity;
import qsbk.app.adapter.BaseImageAdapter;
import qsbk.app.business.network_unavailable.NetworkUnavailableActivity;
import qsbk.app.common.http.HttpCallBack;
import qsbk.app.common.http.HttpTask;
import qsbk.app.common.widget.PtrLayout;
import qsbk.app.common.widget.TipsHelper;
import qsbk.app.core.AsyncTask;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.im.IMChatMsgSource;
import qsbk.app.im.TimeUtils;
import qsbk.app.image.FrescoImageloader;
import qsbk.app.live.ui.helper.LevelHelper;
import qsbk.app.live.widget.family.FamilyLevelView;
import qsbk.app.me.userhome.UserHomeActivity;
import qsbk.app.model.live.LiveRoom;
import qsbk.app.utils.HttpUtils;
import qsbk.app.utils.ToastAndDialog;
import qsbk.app.utils.UIHelper;

public class LiveFollowActivity extends BaseActionBarActivity implements PtrLayout.PtrListener {
    private PtrLayout mPtrLayout;
    /**
     * The next page to request, starting at 1. It is bumped only after a successful response with
     * a body, so a failed page is requested again.
     */
    private int mPageNum = 1;
    private ListView mListView;
    private HttpTask mLoadTask;
    private ArrayList<LiveRoom> mDatasource = new ArrayList<LiveRoom>();
    BaseImageAdapter mAdapter;
    private TipsHelper tipsHelper;
    /**
     * Set while any request is running, refresh or load-more alike. It stops a second request from
     * starting over the first.
     */
    private boolean isLoadingMore;

    public static void launch(Context context) {
        Intent intent = new Intent(context, LiveFollowActivity.class);
        //不是从Activity启动的,添加NEW_TASK flag
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected String getCustomTitle() {
        return getString(R.string.followed_anchor);
    }


    @Override
    protected void init(Bundle savedInstanceState) {
        // Without a logged-in user the activity closes before any view or listener is set up, so
        // no request is ever made.
        if (!QsbkApp.isUserLogin()) {
            finish();
            return;
        }
        tipsHelper = new TipsHelper(findViewById(qsbk.app.live.R.id.tips));
        mPtrLayout = findViewById(R.id.ptrLayout);
        mPtrLayout.setRefreshEnable(true);
        mPtrLayout.setLoadMoreEnable(true);
        mPtrLayout.setPtrListener(this);
        mListView = findViewById(R.id.listview);
        // This starts the first load through the same refresh path a manual pull takes.
        mPtrLayout.autoRefresh();
        mAdapter = new FollowAdapter(mDatasource, this);
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void onRefresh() {
        // A load-more still in flight is cancelled and its spinner ended, so the refresh runs.
        if (isLoadingMore && mLoadTask != null && mPageNum > 1) {
            mLoadTask.cancel(true);
            mPtrLayout.loadMoreDone(false);
            isLoadingMore = false;
        }
        // Resetting to page 1 makes the next success clear the list and finish the refresh
        // spinner. Load-more is enabled again, since an earlier "no more" response may have turned
        // it off.
        mPageNum = 1;
        mPtrLayout.setLoadMoreEnable(true);
        loadFollowList();
    }

    @Override
    public void onLoadMore() {
        if (!isLoadingMore)
            loadFollowList();
    }

    private synchronized void loadFollowList() {
        if (isLoadingMore)
            return;
        // When offline, both spinners are stopped and load-more is turned off. An empty list gets
        // a retry tip that calls loadFollowList again, while a list that already has rows keeps
        // them and shows only a toast.
        if (!HttpUtils.netIsAvailable()) {
            hideLoading();
            mPtrLayout.refreshDone();
            mPtrLayout.setLoadMoreEnable(false);
            if (mDatasource.size() == 0) {
                tipsHelper.set(UIHelper.getNetworkUnavailableImg(), "加载失败，请点击重试");
                tipsHelper.setRootViewClickLister(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tipsHelper.hide();
                        loadFollowList();
                    }
                });
                tipsHelper.setSolutionClickLister(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NetworkUnavailableActivity.launch(LiveFollowActivity.this);
                    }
                });
                tipsHelper.show();
            } else {
                ToastAndDialog.showTips(QsbkApp.mContext, getResources().getString(R.string.network_not_connected));
            }
            return;
        }
        // Set before the task starts, and cleared in each callback unless the activity is
        // finishing. Cancelling in onRefresh clears it directly.
        isLoadingMore = true;
        // The page size is fixed at 20. For example, the first call asks for page "1"; after it
        // succeeds mPageNum is 2, so the next load-more asks for page "2".
        String url = String.format(qsbk.app.Constants.LIVE_FOLLOW_ALL, "20", mPageNum + "");
        mLoadTask = new HttpTask(null, url, new HttpCallBack() {
            @Override
            public void onSuccess(String message, JSONObject json) {
                if (isFinishing())
                    return;
                if (json != null) {
                    // A page-1 response replaces the whole list; later pages add to it.
                    if (mPageNum == 1)
                        mDatasource.clear();
                    JSONArray jsonArray = json.optJSONArray("lives");
                    if (jsonArray != null) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            try {
                                LiveRoom liveRoom = LiveRoom.parse(jsonArray.getJSONObject(i));
                                // This skips rooms already listed, using contains and so
                                // LiveRoom's equals, in case pages overlap. An entry that fails to
                                // parse is logged and skipped, and the rest of the page is still
                                // used.
                                if (!mDatasource.contains(liveRoom))
                                    mDatasource.add(liveRoom);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                    // mPageNum has not been bumped yet here, so it still names the page just
                    // loaded, and this chooses which spinner to stop.
                    if (mPageNum == 1)
                        mPtrLayout.refreshDone();
                    else
                        mPtrLayout.loadMoreDone(true);
                    if (mDatasource.size() == 0) {
                        tipsHelper.set(UIHelper.getEmptyAboutContentImg(), getString(R.string.nothing_here));
                        tipsHelper.show();
                    } else {
                        tipsHelper.hide();
                    }
                    // A missing has_more counts as false, so load-more stays off until the next
                    // refresh turns it back on.
                    if (!json.optBoolean("has_more")) {
                        mPtrLayout.setLoadMoreState(0, "已经到底了");
                        mPtrLayout.loadMoreDone(true);
                        mPtrLayout.setLoadMoreEnable(false);
                    }
                    mPageNum++;
                }
                // A null body leaves the page number as it was, so the same page is asked for next
                // time.
                isLoadingMore = false;
            }

            @Override
            public void onFailure(String code, String msg) {
                if (isFinishing())
                    return;
                isLoadingMore = false;
                ToastAndDialog.makeNegativeToast(LiveFollowActivity.this, msg).show();
                if (mDatasource.size() == 0) {
                    tipsHelper.set(UIHelper.getEmptyAboutContentImg(), getString(R.string.nothing_here));
                    tipsHelper.show();
                } else {
                    tipsHelper.hide();
                }
                // Failure leaves mPageNum unchanged, so a retry fetches the same page. Passing
                // false to loadMoreDone marks the load-more as unsuccessful.
                if (mPageNum == 1)
                    mPtrLayout.refreshDone();
                else
                    mPtrLayout.loadMoreDone(false);
            }
        });
        mLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the in-flight task on destroy stops it from being used by a closed screen;
        // the callbacks also return early once isFinishing is true.
        if (mLoadTask != null)
            mLoadTask.cancel(true);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_live_follow;
    }

    @Override
    protected boolean needNewActionBar() {
        return true;
    }

    /**
     * Rows are built from mDatasource through a ViewHolder kept in each row's tag, so recycled
     * rows reuse their looked-up views.
     */
    private class FollowAdapter extends BaseImageAdapter {

        public FollowAdapter(ArrayList<?> datasource, Activity context) {
            super(datasource, context);
        }

        @Override
        public View getView(int arg0, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_live_follow_item, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Object itemAsObj = getItem(arg0);
            // An item that is not a LiveRoom leaves the row as it was, which for a recycled row
            // keeps its old content and click listener.
            if (itemAsObj == null || !(itemAsObj instanceof LiveRoom))
                return convertView;
            final LiveRoom liveRoom = (LiveRoom) itemAsObj;
            if (liveRoom != null) {
                if (liveRoom.author != null) {
                    holder.mNameView.setText(liveRoom.author.name);
                    holder.mDescView.setText(liveRoom.author.intro);
                    LevelHelper.setLevelText(holder.mLevelView, liveRoom.author.level_anchor);
                    FrescoImageloader.displayAvatar(holder.mAvatarView, liveRoom.author.headurl);
                    holder.mBadgeView.setLevelAndName(liveRoom.author.fl, liveRoom.author.badge);
                }
                // The begin marker and the end-time text show in turn, so exactly one of them is
                // visible for each row.
                holder.mBeginView.setVisibility(liveRoom.isLiveBegin() ? View.VISIBLE : View.INVISIBLE);
                holder.mEndTimeView.setVisibility(!liveRoom.isLiveBegin() ? View.VISIBLE : View.INVISIBLE);
                // update_at is multiplied by 1000 to turn seconds into milliseconds before
                // formatting.
                holder.mEndTimeView.setText(TimeUtils.getLastLiveStr(liveRoom.update_at * 1000L));
                holder.mBadgeView.setVisibility(liveRoom.author != null && !TextUtils.isEmpty(liveRoom.author.badge) ? View.VISIBLE : View.GONE);
            }
            final View itemView = convertView;
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A room that is live opens the live room, passing the author id in two
                    // places. Otherwise the author's home page is opened with platform_id, a "from
                    // live" message source and the fifth fans-origin value.
                    if (liveRoom.isLiveBegin()) {
                        AppUtils.getInstance().getUserInfoProvider().toLive(LiveFollowActivity.this, liveRoom.author.id, liveRoom.author.id, liveRoom.author.origin, null);
                    } else {
                        if (liveRoom.author != null) {
                            IMChatMsgSource source = new IMChatMsgSource(9, liveRoom.author.platform_id + "", "来自直播");
                            UserHomeActivity.launch(LiveFollowActivity.this, liveRoom.author.platform_id + "", UserHomeActivity.FANS_ORIGINS[4], source);
                        }
                    }
                    // The row is disabled for 1000 ms after a tap, so quick repeated taps do not
                    // launch the same screen twice.
                    itemView.setEnabled(false);
                    itemView.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            itemView.setEnabled(true);
                        }
                    }, 1000L);
                }
            });
            return convertView;
        }

    }

    /**
     * Holds the views looked up once per inflated row, so getView does not repeat the findViewById
     * calls on reused rows.
     */
    class ViewHolder {
        ImageView mAvatarView;
        TextView mNameView;
        TextView mDescView;
        TextView mEndTimeView;
        TextView mBeginView;
        TextView mLevelView;
        FamilyLevelView mBadgeView;

        public ViewHolder(View convertView) {
            mNameView = convertView.findViewById(R.id.name);
            mDescView = convertView.findViewById(R.id.desc);
            mEndTimeView = convertView.findViewById(R.id.end_time);
            mBeginView = convertView.findViewById(R.id.begin);
            mAvatarView = convertView.findViewById(R.id.avatar);
            mLevelView = convertView.findViewById(R.id.level);
            mBadgeView = convertView.findViewById(R.id.family);
        }
    }
}
