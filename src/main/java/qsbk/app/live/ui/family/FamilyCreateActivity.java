/*
 * Collects a family name and badge, posts them to the create endpoint and, on success, opens the
 * family's detail page with the returned id, the entered name and badge and the current user as
 * head, then finishes. The create button is disabled while a request runs and enabled again when
 * it finishes.
 */
package qsbk.app.live.ui.family;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.r0adkll.slidr.Slidr;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import qsbk.app.core.net.Callback;
import qsbk.app.core.net.NetRequest;
import qsbk.app.core.net.UrlConstants;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.ToastUtil;
import qsbk.app.live.R;

/**
 * Founding a family: its name and a short badge; on success the new family's page opens.
 */
public class FamilyCreateActivity extends BaseActivity implements View.OnClickListener {
    private EditText etName;
    private EditText etBadge;
    private View btnCreate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Slidr.attach(this, AppUtils.getEdgeSlidrConfig());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.live_family_create_activity;
    }

    @Override
    protected void initView() {
        setTitle(R.string.family_create);
        setUp();
        etName = findViewById(R.id.et_name);
        etBadge = findViewById(R.id.et_badge);
        btnCreate = findViewById(R.id.btn_create);
        btnCreate.setOnClickListener(this);
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onClick(View v) {
        // Both fields are trimmed, so whitespace-only input counts as empty and is rejected with a
        // toast before any request.
        final String name = etName.getText().toString().trim();
        final String badge = etBadge.getText().toString().trim();
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(badge)) {
            ToastUtil.Short(R.string.family_create_empty);
            return;
        }
        // Disabled so a second tap cannot send a duplicate request while one is in flight.
        btnCreate.setEnabled(false);
        NetRequest.getInstance().post(UrlConstants.FAMILY_CREATE, new Callback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("name", name);
                params.put("badge", badge);
                return params;
            }

            @Override
            public void onSuccess(JSONObject response) {
                Intent intent = new Intent(FamilyCreateActivity.this, FamilyDetailActivity.class);
                // A response with no family_id gives 0 from optLong.
                intent.putExtra("familyId", response.optLong("family_id"));
                intent.putExtra("familyName", name);
                intent.putExtra("familyBadge", badge);
                // The creator is passed as head so the detail page can show it before its own
                // request returns.
                intent.putExtra("familyHead", AppUtils.getInstance().getUserInfoProvider().getUser());
                startActivity(intent);
                // Finishing removes the form, so going back from the detail page skips it.
                finish();
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                // The server's message is shown as it comes.
                ToastUtil.Short(errorMsg);
            }

            @Override
            public void onFinished() {
                // Enabled again once the request is over, so a failed attempt can be retried.
                btnCreate.setEnabled(true);
            }
        });
    }
}
