/*
 * Shown after a failed card check and offers two routes. The re-manual button opens
 * AuthAbroadActivity. The auth button picks its target from the current user's code: 4 opens
 * AuthNoticeActivity with the notice URL and a title, 5 opens AuthFailTimeLimitActivity, and any
 * other code or a null user does nothing.
 */
package qsbk.app.pay.ui.auth;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.r0adkll.slidr.Slidr;

import qsbk.app.core.model.User;
import qsbk.app.core.net.UrlConstants;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.pay.R;

public class AuthFailManualActivity extends BaseActivity {

    protected TextView tvReManual;
    protected TextView tvAuth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        Slidr.attach(this, AppUtils.getEdgeSlidrConfig());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_auth_fail_manual;
    }

    @Override
    protected void initView() {
        setUp();
        setTitle(getString(R.string.auth_title));

        tvReManual = (TextView) $(R.id.tv_remanual);
        tvAuth = (TextView) $(R.id.tv_auth);
    }

    @Override
    protected void initData() {
        tvReManual.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                Intent intent = new Intent(AuthFailManualActivity.this,AuthAbroadActivity.class);
                startActivity(intent);
            }
        });

        tvAuth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Stays null for any code other than 4 or 5, and the null check below then skips
                // startActivity.
                Intent intent = null;
                User user=AppUtils.getInstance().getUserInfoProvider().getUser();
                if (user != null) {
                    if (user.code == 4){
                        intent = new Intent(AuthFailManualActivity.this, AuthNoticeActivity.class);
                        intent.putExtra("url", UrlConstants.AUTH_NOTICE);
                        // The title extra is an int string-resource id, not text, so the receiving
                        // screen has to read it as an int.
                        intent.putExtra("title", R.string.withdraw_auth_tips);
                    }else if (user.code == 5){
                        intent = new Intent(AuthFailManualActivity.this,AuthFailTimeLimitActivity.class);
                    }
                }
                if (intent != null) {
                    startActivity(intent);
                }
            }
        });
    }

}
