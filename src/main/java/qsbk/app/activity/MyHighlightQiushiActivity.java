/*
 * Opens one user's highlighted posts. A launcher puts the user id and a type into the intent. init
 * reads them back, picks the title and, on first creation only, places a highlight list fragment
 * in the shared host layout. The list address is filled in from both the user id and the type, so
 * the type decides which of the two lists is requested.
 */
package qsbk.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import qsbk.app.Constants;
import qsbk.app.R;
import qsbk.app.activity.base.BaseActivity;
import qsbk.app.model.me.UserInfo;

/**
 * A user's achievements: type 0 their posts that made it to the front page, 1 their posts picked
 * for the collections.
 */
public class MyHighlightQiushiActivity extends BaseActivity {
    public static final int TYPE_ORIGINALITY = 0;
    public static final int TYPE_CHOSEN = 1;

    /**
     * Does nothing when userInfo is null, so a caller may pass a user that has not loaded yet.
     */
    public static void launch(Context context, UserInfo userInfo, int type) {
        if (userInfo != null) {
            launch(context, userInfo.userId, type);
        }
    }

    public static void launch(Context context, String userId, int type) {
        Intent intent = new Intent(context, MyHighlightQiushiActivity.class);
        intent.putExtra("uid", userId);
        intent.putExtra("type", type);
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
        String userId = getIntent().getStringExtra("uid");
        // A missing type reads as TYPE_ORIGINALITY. Any value other than TYPE_CHOSEN also gets the
        // originality title.
        int type = getIntent().getIntExtra("type", TYPE_ORIGINALITY);
        setTitle(type == TYPE_CHOSEN ? R.string.highlight_chosen : R.string.highlight_originality);
        // On recreation the fragment manager has already restored the list fragment. Building a
        // new one here would replace it and throw away its restored state.
        if (savedInstanceState == null) {
            String url = String.format(Constants.USER_HIGHLIGHT_ARTICLES, userId, type);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container,
                            HighLightQiushiActivity.HighLightQiushiFragment.newInstance(url, "user_highlight_" + userId + "_" + type, false))
                    .commitAllowingStateLoss();
        }
    }
}
