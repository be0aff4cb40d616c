/*
 * Shows a fixed confirmation page whose OK button only closes it. Slidr is attached in onCreate,
 * so an edge swipe also dismisses the page.
 */
package qsbk.app.pay.ui.auth;

import android.os.Bundle;
import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.r0adkll.slidr.Slidr;

import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.pay.R;

/**
 * Shown once the real-name material has been handed in for manual review.
 */
public class AuthAuditBackActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Attached after super.onCreate, so the activity's window and content already exist when
        // Slidr wraps them.
        Slidr.attach(this, AppUtils.getEdgeSlidrConfig());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_auth_audit_back;
    }

    @Override
    protected void initView() {
        setUp();
        setTitle(getString(R.string.auth_title));
        $(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the tap to the GrowingIO analytics SDK before the page closes.
                VdsAgent.onClick(this, v);
                finish();
            }
        });
    }
}
