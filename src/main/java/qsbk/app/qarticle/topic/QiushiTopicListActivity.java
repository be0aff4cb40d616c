/*
 * launch passes the list type and an optional user id as extras, and init turns them into a query
 * on Constants.QIUSHI_TOPIC_LIST for a QiushiTopicTabFragment hosted in the layout's container.
 */
package qsbk.app.qarticle.topic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import qsbk.app.Constants;
import qsbk.app.R;
import qsbk.app.activity.base.BaseActivity;

/**
 * A list of topics: 1 the logged-in user's subscribed topics, 3 the topics of the user given,
 * anything else all topics.
 */
public class QiushiTopicListActivity extends BaseActivity {
    public static final int TYPE_MINE = 1;
    public static final int TYPE_USER = 3;

    public static void launch(Context context, int type) {
        launch(context, type, null);
    }

    public static void launch(Context context, int type, String userId) {
        Intent intent = new Intent(context, QiushiTopicListActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("user_id", userId);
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
        int type = getIntent().getIntExtra("type", 0);
        String userId = getIntent().getStringExtra("user_id");
        String url = Constants.QIUSHI_TOPIC_LIST;
        // Only types 1 and 3 add a query, and uid only when a user id was given; for example type
        // 3 with user "42" gives "?type=3&uid=42", while any other type uses the bare url.
        if (type == TYPE_MINE || type == TYPE_USER) {
            url += "?type=" + type + (userId == null ? "" : "&uid=" + userId);
        }
        setTitle(R.string.qiushi_tab_topic);
        // After recreation the fragment manager restores the existing fragment, so a new one is
        // added only on first creation, which avoids stacking a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, QiushiTopicTabFragment.newInstance(url))
                    .commitAllowingStateLoss();
        }
    }
}
