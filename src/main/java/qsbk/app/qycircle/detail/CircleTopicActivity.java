/*
 * Shows one circle topic: the activity resolves the topic id, sets the title and hosts a
 * TopicArticlesFragment that pages through the topic's posts. The launchers put either a whole
 * CircleTopic or only its id into the intent, and init prefers the object. The fragment receives
 * the id and an optional post id to put first through its arguments, and each loaded page that
 * carries topic data calls back into onTopicLoaded to refresh the title.
 */
package qsbk.app.qycircle.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import org.json.JSONObject;

import qsbk.app.Constants;
import qsbk.app.R;
import qsbk.app.activity.base.BaseActionBarActivity;
import qsbk.app.model.qycircle.CircleTopic;
import qsbk.app.qycircle.base.CircleListFragment;

/**
 * One circle topic: its name as the title and its posts, page by page. A post id given by the
 * caller is asked to come first.
 */
public class CircleTopicActivity extends BaseActionBarActivity {
    private static final String KEY_TOPIC = "topic";
    private static final String KEY_TOPIC_ID = "topic_id";
    /**
     * The same key names are used both for intent extras and for the fragment's argument bundle.
     */
    private static final String KEY_TOP_ARTICLE_ID = "top_article_id";

    private CircleTopic mTopic;

    public static void launch(Context context, String topicId) {
        Intent intent = new Intent(context, CircleTopicActivity.class);
        intent.putExtra(KEY_TOPIC_ID, topicId);
        // The id-only launcher passes no post to put first.
        start(context, intent);
    }

    public static void launch(Context context, CircleTopic topic, int picIndex) {
        launch(context, topic, picIndex, false, null);
    }

    public static void launch(Context context, CircleTopic topic, int picIndex, boolean fromRecommend) {
        launch(context, topic, picIndex, fromRecommend, null);
    }

    /**
     * picIndex -1: no picture of the topic is chosen.
     */
    public static void launch(Context context, CircleTopic topic, int picIndex, boolean fromRecommend, String topArticleId) {
        Intent intent = new Intent(context, CircleTopicActivity.class);
        intent.putExtra(KEY_TOPIC, topic);
        intent.putExtra("pic_index", picIndex);
        intent.putExtra(KEY_TOP_ARTICLE_ID, topArticleId);
        start(context, intent);
    }

    private static void start(Context context, Intent intent) {
        // Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK, which the
        // other launchers get through this helper too.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_fragment_host;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        mTopic = (CircleTopic) getIntent().getSerializableExtra(KEY_TOPIC);
        // A passed topic wins over a bare id; with neither, or with an empty id, the screen closes
        // before any view is set up.
        String topicId = mTopic != null ? mTopic.id : getIntent().getStringExtra(KEY_TOPIC_ID);
        if (TextUtils.isEmpty(topicId)) {
            finish();
            return;
        }
        // Until a topic with content is known, the title stays at the value from getCustomTitle.
        updateTitle();
        // On recreation the fragment manager restores the existing fragment, so a new one is added
        // only on first creation.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, TopicArticlesFragment.newInstance(topicId, getIntent().getStringExtra(KEY_TOP_ARTICLE_ID)))
                    .commitAllowingStateLoss();
        }
    }

    @Override
    protected CharSequence getCustomTitle() {
        return "话题";
    }

    void onTopicLoaded(CircleTopic topic) {
        mTopic = topic;
        updateTitle();
    }

    private void updateTitle() {
        if (mTopic != null && !TextUtils.isEmpty(mTopic.content)) {
            // Content "cats" gives the title "#cats#"; a topic without content leaves the title
            // unchanged.
            setBaseTitle("#" + mTopic.content + "#");
        }
    }

    public static class TopicArticlesFragment extends CircleListFragment {

        static TopicArticlesFragment newInstance(String topicId, String topArticleId) {
            TopicArticlesFragment fragment = new TopicArticlesFragment();
            Bundle args = new Bundle();
            args.putString(KEY_TOPIC_ID, topicId);
            args.putString(KEY_TOP_ARTICLE_ID, topArticleId);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        protected String getUrl(int page) {
            String url = String.format(Constants.CIRCLE_TOPIC_ARTICLES, getArguments().getString(KEY_TOPIC_ID), page);
            String topId = getArguments().getString(KEY_TOP_ARTICLE_ID);
            // A top post id "123" makes the URL end in "&top_id=123" on every page, so it is added
            // as an extra query parameter.
            return TextUtils.isEmpty(topId) ? url : url + "&top_id=" + topId;
        }

        @Override
        protected String getEmptyTips() {
            return "这个话题还没有动态";
        }

        @Override
        protected void onPageLoaded(JSONObject response, int page) {
            JSONObject topic = response.optJSONObject("topic");
            // The instanceof check also covers a detached fragment, where getActivity returns
            // null.
            if (topic != null && getActivity() instanceof CircleTopicActivity) {
                ((CircleTopicActivity) getActivity()).onTopicLoaded(CircleTopic.parse(topic));
            }
        }
    }
}
