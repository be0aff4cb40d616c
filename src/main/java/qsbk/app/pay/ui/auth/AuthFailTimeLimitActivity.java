/*
 * Shows the time-limit notice after a failed verification and offers two exits. The button bound
 * from tv_manual closes this screen and returns to the previous one. The tv_fail_manual_rel row is
 * made visible and opens AuthAbroadActivity.
 */
package qsbk.app.pay.ui.auth;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.r0adkll.slidr.Slidr;

import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.pay.R;

public class AuthFailTimeLimitActivity extends BaseActivity {

    protected TextView tvAuth;
    protected TextView tvRemind;
    protected RelativeLayout tvFailManualRel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        Slidr.attach(this, AppUtils.getEdgeSlidrConfig());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_auth_fail_timelimit;
    }

    @Override
    protected void initView() {
        setUp();
        setTitle(getString(R.string.auth_title));

        // Despite its name, tvAuth is bound to the tv_manual view, and clicking it only finishes
        // the activity.
        tvAuth = (TextView) $(R.id.tv_manual);
        tvRemind = (TextView) $(R.id.tv_remind);
        tvFailManualRel = (RelativeLayout) $(R.id.tv_fail_manual_rel);
        // Forced visible here regardless of what the layout declares, so the route to
        // AuthAbroadActivity is offered every time this screen opens.
        tvFailManualRel.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(tvFailManualRel, View.VISIBLE);
    }

    @Override
    protected void initData() {
        tvAuth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                finish();
            }
        });

        tvFailManualRel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                Intent intent = new Intent(AuthFailTimeLimitActivity.this,AuthAbroadActivity.class);
                startActivity(intent);
            }
        });
    }
}
