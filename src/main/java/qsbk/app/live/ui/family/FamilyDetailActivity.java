/*
 * Shows a family's page, first from the intent extras and then from the server's detail for the
 * "familyId" extra. The id kept in mFamilyId feeds the request and goes to the members or anchors
 * list that the two rows open. The level shows 0 until the server answers.
 */
package qsbk.app.live.ui.family;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.r0adkll.slidr.Slidr;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import qsbk.app.core.model.User;
import qsbk.app.core.net.Callback;
import qsbk.app.core.net.NetRequest;
import qsbk.app.core.net.UrlConstants;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.live.R;
import qsbk.app.live.widget.family.FamilyLevelView;

/**
 * A family's page: avatar, name, badge, head and counts, with entries to its members and anchors.
 * Extras: "familyId", "familyName", "familyAvatar", "familyBadge", "familyHead" (User).
 */
public class FamilyDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * 0 when the extra is missing, and then sent to the server as "0".
     */
    private long mFamilyId;
    private SimpleDraweeView ivAvatar;
    private TextView tvName;
    private FamilyLevelView tvBadge;
    private TextView tvHead;
    private TextView tvMemberCount;
    private TextView tvAnchorCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Slidr.attach(this, AppUtils.getEdgeSlidrConfig());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.live_family_detail_activity;
    }

    @Override
    protected void initView() {
        setTitle(R.string.family_detail);
        setUp();
        ivAvatar = findViewById(R.id.iv_avatar);
        tvName = findViewById(R.id.tv_name);
        tvBadge = findViewById(R.id.tv_badge);
        tvHead = findViewById(R.id.tv_head);
        tvMemberCount = findViewById(R.id.tv_member_count);
        tvAnchorCount = findViewById(R.id.tv_anchor_count);
        findViewById(R.id.ll_members).setOnClickListener(this);
        findViewById(R.id.ll_anchors).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        mFamilyId = intent.getLongExtra("familyId", 0);
        // The extras are shown at once, with level 0, so the page is not blank while the detail
        // loads.
        showInfo(intent.getStringExtra("familyAvatar"), intent.getStringExtra("familyName"), intent.getStringExtra("familyBadge"), 0);
        User head = (User) intent.getSerializableExtra("familyHead");
        if (head != null) {
            tvHead.setText(getString(R.string.family_head, head.getName()));
        }
        loadDetail();
    }

    private void showInfo(String avatar, String name, String badge, int level) {
        // An empty avatar leaves the image the view already shows.
        if (!TextUtils.isEmpty(avatar)) {
            ivAvatar.setImageURI(avatar);
        }
        tvName.setText(name);
        tvBadge.setLevelAndName(level, badge);
    }

    private void loadDetail() {
        NetRequest.getInstance().get(UrlConstants.FAMILY_DETAIL, new Callback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("family_id", String.valueOf(mFamilyId));
                return params;
            }

            @Override
            public void onSuccess(JSONObject response) {
                // A response that arrives once the page is closing is ignored.
                if (isFinishing()) {
                    return;
                }
                JSONObject family = response.optJSONObject("family");
                // Without a "family" object, the extras stay on screen.
                if (family == null) {
                    return;
                }
                // Keys r, n, b and l fill avatar, name, badge and level; a missing key gives an
                // empty string or 0, so a missing name blanks the extras' name.
                showInfo(family.optString("r"), family.optString("n"), family.optString("b"), family.optInt("l"));
                // The head from "h" replaces the extras' head only when it is not empty.
                if (!TextUtils.isEmpty(family.optString("h"))) {
                    tvHead.setText(getString(R.string.family_head, family.optString("h")));
                }
                // Counts missing from the response show as 0.
                tvMemberCount.setText(String.valueOf(family.optInt("mc")));
                tvAnchorCount.setText(String.valueOf(family.optInt("ac")));
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Both rows get the family id; a click on any other view starts nothing.
        Intent intent = new Intent();
        intent.putExtra("familyId", mFamilyId);
        if (v.getId() == R.id.ll_members) {
            intent.setClass(this, FamilyMemberActivity.class);
        } else if (v.getId() == R.id.ll_anchors) {
            intent.setClass(this, FamilyAnchorActivity.class);
        } else {
            return;
        }
        startActivity(intent);
    }
}
