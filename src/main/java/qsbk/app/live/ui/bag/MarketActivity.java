package qsbk.app.live.ui.bag;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.r0adkll.slidr.Slidr;

import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.live.R;

/**
 * The market of entry effects and other items; the list is MarketFragment in R.id.fragment.
 * Returns RESULT_OK so a bag that opened it reloads what may have been bought.
 */
public class MarketActivity extends BaseActivity {

    public static void launch(Context context) {
        Intent intent = new Intent(context, MarketActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void launch(Activity activity, int request) {
        if (activity != null) {
            activity.startActivityForResult(new Intent(activity, MarketActivity.class), request);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        Slidr.attach(this, AppUtils.getEdgeSlidrConfig());
        setResult(RESULT_OK);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_market;
    }

    @Override
    protected void initView() {
        setTitle(R.string.market);
        setUp();
    }

    @Override
    protected void initData() {
    }
}
