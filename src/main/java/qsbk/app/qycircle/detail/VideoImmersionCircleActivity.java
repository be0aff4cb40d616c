/*
 * Hosts a CircleImmersionFragment that plays circle videos full screen, seeded with the tapped
 * post passed in the intent. Back presses go to the fragment first, and the activity handles them
 * only when the fragment does not.
 */
package qsbk.app.qycircle.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import qsbk.app.Constants;
import qsbk.app.R;
import qsbk.app.activity.base.BaseActivity;
import qsbk.app.fragments.BaseFragment;
import qsbk.app.model.qycircle.CircleArticle;
import qsbk.app.qycircle.immersion.CircleImmersionFragment;

/**
 * Full-screen circle videos, one under another, starting with the post the user tapped.
 */
public class VideoImmersionCircleActivity extends BaseActivity {
    private static final String KEY_ARTICLE = "circle";

    /**
     * playTime is where the list player was; fromList tells the list started the screen.
     */
    public static void launch(Context context, CircleArticle article, long playTime, boolean fromList) {
        Intent intent = new Intent(context, VideoImmersionCircleActivity.class);
        intent.putExtra(KEY_ARTICLE, article);
        // A non-activity context needs FLAG_ACTIVITY_NEW_TASK to start an activity.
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
        // The fragment is added only on first creation; after recreation the fragment manager
        // restores the existing one.
        if (savedInstanceState == null) {
            CircleArticle article = (CircleArticle) getIntent().getSerializableExtra(KEY_ARTICLE);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, CircleImmersionFragment.newInstance(Constants.CIRCLE_VIDEO_IMMERSION, article))
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // A BaseFragment that returns true has consumed the back press, and the activity stays
        // open.
        if (fragment instanceof BaseFragment && ((BaseFragment) fragment).onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }
}
