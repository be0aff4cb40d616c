/*
 * Lists the users behind one like or vote notice. launch packs the notice type, article id,
 * comment id and an audio flag into the Intent. init hands all four unchanged to a
 * MoreUserFragment placed in the common container.
 */
package qsbk.app.im.notice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import qsbk.app.R;
import qsbk.app.activity.base.BaseActionBarActivity;

/**
 * The users who liked or voted on one post or comment, in a MoreUserFragment.
 */
public class MoreUserActivity extends BaseActionBarActivity {

    public static void launch(Context context, String noticeType, String articleId, String commentId, boolean isAudio) {
        Intent intent = new Intent(context, MoreUserActivity.class);
        intent.putExtra("notice_type", noticeType);
        intent.putExtra("article_id", articleId);
        intent.putExtra("comment_id", commentId);
        intent.putExtra("is_audio", isAudio);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected CharSequence getCustomTitle() {
        return getString(R.string.im_more_user_title);
    }

    @Override
    protected boolean needNewActionBar() {
        return true;
    }

    @Override
    protected int getContentViewId() {
        return R.layout.common_activity_container;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // After a recreation the fragment manager restores the existing fragment. Adding only on
        // first creation keeps two copies from stacking.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            // A missing string extra reaches the fragment as null, and a missing is_audio as
            // false.
            getSupportFragmentManager().beginTransaction().add(R.id.container, MoreUserFragment.Companion.newInstance(
                    intent.getStringExtra("notice_type"), intent.getStringExtra("article_id"),
                    intent.getStringExtra("comment_id"), intent.getBooleanExtra("is_audio", false))).commit();
        }
    }
}
