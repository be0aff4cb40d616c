package qsbk.app.live.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.r0adkll.slidr.Slidr;

import qsbk.app.core.model.User;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.FormatUtils;
import qsbk.app.live.R;
import qsbk.app.live.ui.fragment.GiftRankFragment;

/**
 * A user's gift rank: the users who sent them the most gifts, with their total on top.
 * Extras: "user" (User), "total" (long), "isAnchor" (boolean).
 */
public class GiftRankActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Slidr.attach(this, AppUtils.getEdgeSlidrConfig());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.live_gift_rank_activity;
    }

    @Override
    protected void initView() {
        setTitle(R.string.live_gift_rank_title);
        setUp();
    }

    @Override
    protected void initData() {
        User user = (User) getIntent().getSerializableExtra("user");
        // The own page passes the total as an int, the live side as a long.
        Object totalExtra = getIntent().getSerializableExtra("total");
        long total = totalExtra instanceof Number ? ((Number) totalExtra).longValue() : 0;
        boolean isAnchor = getIntent().getBooleanExtra("isAnchor", false);
        if (user == null) {
            finish();
            return;
        }
        ((TextView) findViewById(R.id.tv_total)).setText(getString(R.string.live_gift_rank_total, FormatUtils.formatCoupon(total)));
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment, GiftRankFragment.newInstance(2, user, isAnchor, 3, null))
                .commitAllowingStateLoss();
    }
}
