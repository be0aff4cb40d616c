/*
 * Shows the bag screen: a see-through activity that can be swiped away from its edge, whose layout
 * holds the bag fragment and whose title bar has an action that opens the market. The market is
 * started for a result from this activity. onActivityResult therefore passes any result carrying
 * BagFragment.REQUEST_MARKET to the fragment in R.id.fragment, which reloads the bag.
 */
package qsbk.app.live.ui.bag;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.r0adkll.slidr.Slidr;

import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.live.R;

public class BagActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window background is made transparent, and Slidr adds edge-swipe-to-close using the
        // shared config from AppUtils.
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        Slidr.attach(this, AppUtils.getEdgeSlidrConfig());
    }

    @Override
    protected void initData() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bag;
    }

    @Override
    protected void initView() {
        setTitle(R.string.my_bag);

        setUp();

        TextView marketView = findViewById(R.id.tv_action);
        marketView.setVisibility(View.VISIBLE);
        // Reports the same visibility change to VdsAgent so its tracking sees it.
        VdsAgent.onSetViewVisibility(marketView, View.VISIBLE);
        marketView.setText(R.string.market);
        marketView.setTextColor(Color.parseColor("#9F9F9F"));
        marketView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Uses the request code that onActivityResult below checks, so the market's result
                // reaches the fragment.
                MarketActivity.launch(getActivity(), BagFragment.REQUEST_MARKET);
            }
        });
    }

    public static void launch(Activity activity) {
        // Uses request code 0; results with code 0 are not passed on to the fragment.
        launch(activity, 0);
    }

    public static void launch(Activity activity, int request) {
        // A null activity starts nothing.
        if (activity != null) {
            activity.startActivityForResult(new Intent(activity, BagActivity.class), request);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == BagFragment.REQUEST_MARKET) {
            // Results for activities started by the activity arrive here and not at the fragment,
            // so the fragment is looked up and called directly; if it is missing, the result is
            // dropped.
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment);
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
