/*
 * Opens a screen of past weekly topic recommendations whose body is a single
 * CircleTopicRecommendFragment. init turns on the back action in the bar, then replaces
 * R.id.content in the activity_circle_topic_collections layout with a new fragment instance. The
 * VdsAgent call reports that replacement.
 */
package qsbk.app.qycircle.topic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.growingio.android.sdk.autoburry.VdsAgent;

import qsbk.app.R;
import qsbk.app.activity.base.BaseActionBarActivity;

/**
 * 往期精彩每周话题
 */

public class CircleTopicRecommendActivity extends BaseActionBarActivity{

    public static void launch(Activity activity){
        activity.startActivity(new Intent(activity,CircleTopicRecommendActivity.class));
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setActionbarBackable();

        FragmentManager fragmentManager=getSupportFragmentManager();
        FragmentTransaction fragmentTransaction=fragmentManager.beginTransaction();
        CircleTopicRecommendFragment fragment= CircleTopicRecommendFragment.newInstance();

        FragmentTransaction replaced = fragmentTransaction.replace(R.id.content, fragment);
        VdsAgent.onFragmentTransactionReplace(fragmentTransaction, R.id.content, fragment, replaced);
        // commitAllowingStateLoss lets the commit go ahead even after the activity state was
        // saved, in which case this transaction is not kept in that saved state.
        replaced.commitAllowingStateLoss();
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_circle_topic_collections;
    }

    @Override
    protected CharSequence getCustomTitle() {
        return "往期每周话题推荐";
    }
}
