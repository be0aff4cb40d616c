/*
 * Lists the topics of one weekly recommendation issue, identified by the episode id from the
 * intent, in a pull-to-refresh list with loading more turned off. init wires the list to mTopics
 * through the adapter and loads once. Each pull to refresh calls load again, which replaces the
 * list with the server's topics, sets the title from the response and shows a tip when the issue
 * has no topics.
 */
package qsbk.app.qycircle.topic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ListView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import qsbk.app.Constants;
import qsbk.app.QsbkApp;
import qsbk.app.R;
import qsbk.app.activity.base.BaseActionBarActivity;
import qsbk.app.common.http.SimpleCallBack;
import qsbk.app.common.http.SimpleHttpTask;
import qsbk.app.common.widget.PtrLayout;
import qsbk.app.common.widget.TipsHelper;
import qsbk.app.model.qycircle.CircleTopic;
import qsbk.app.qycircle.topic.adapter.CircleTopicListAdapter;
import qsbk.app.utils.CircleTopicManager;
import qsbk.app.utils.ToastAndDialog;

/**
 * The topics of one issue of the weekly topic recommendation.
 */
public class CircleTopicWeeklyActivity extends BaseActionBarActivity implements PtrLayout.PtrListener {
    private static final String KEY_EPISODE_ID = "episode_id";

    private PtrLayout mPtr;
    private TipsHelper mTipsHelper;
    private CircleTopicListAdapter mAdapter;
    /**
     * The adapter holds this same list, so it is cleared and refilled in place and then the
     * adapter is notified.
     */
    private final ArrayList<CircleTopic> mTopics = new ArrayList<>();
    private String mEpisodeId;

    public static void launch(Context context, String episodeId) {
        Intent intent = new Intent(context, CircleTopicWeeklyActivity.class);
        intent.putExtra(KEY_EPISODE_ID, episodeId);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.layout_ptr_listview;
    }

    @Override
    protected CharSequence getCustomTitle() {
        return "每周话题";
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        mEpisodeId = getIntent().getStringExtra(KEY_EPISODE_ID);
        mPtr = findViewById(R.id.ptr);
        mTipsHelper = new TipsHelper(findViewById(R.id.tips));
        // Loading more is off, which is why onLoadMore does nothing.
        mPtr.setLoadMoreEnable(false);
        mPtr.setPtrListener(this);
        mAdapter = new CircleTopicListAdapter(mTopics, this);
        ((ListView) findViewById(R.id.listview)).setAdapter(mAdapter);
        load();
    }

    private void load() {
        // Without an episode id there is nothing to request, and the screen closes; init calls
        // this first, so that happens right away.
        if (TextUtils.isEmpty(mEpisodeId)) {
            finish();
            return;
        }
        new SimpleHttpTask(String.format(Constants.CIRCLE_TOPIC_EPISODE, mEpisodeId), new SimpleCallBack() {
            @Override
            public void onSuccess(JSONObject response) {
                // Ends the refresh indicator before anything else, so it stops on every outcome,
                // including a parse error.
                mPtr.refreshDone();
                String title = response.optString("title");
                // An empty title keeps the current one.
                if (!TextUtils.isEmpty(title)) {
                    setBaseTitle(title);
                }
                try {
                    // Parsing happens before clearing, so a parse error leaves the previous topics
                    // on screen.
                    ArrayList<CircleTopic> parsed = CircleTopicManager.parseTopics(response);
                    mTopics.clear();
                    mTopics.addAll(parsed);
                } catch (JSONException e) {
                    // A parse error is reported like a failed request, with code -1 and a fixed
                    // message, and skips the list update.
                    onFailure(-1, "数据加载失败");
                    return;
                }
                mAdapter.notifyDataSetChanged();
                // An empty issue shows the tip in place of the list; a non-empty one hides any tip
                // left from before.
                if (mTopics.isEmpty()) {
                    mTipsHelper.set(0, "本期还没有话题");
                    mTipsHelper.show();
                } else {
                    mTipsHelper.hide();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                mPtr.refreshDone();
                ToastAndDialog.showTips(QsbkApp.mContext, msg);
            }
        }).execute();
    }

    @Override
    public void onRefresh() {
        load();
    }

    @Override
    public void onLoadMore() {
    }
}
