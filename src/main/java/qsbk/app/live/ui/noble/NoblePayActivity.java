/*
 * Payment screen for buying or renewing one noble level, built on PayActivity's Alipay and WeChat
 * flows. launch passes the NobleData and an optional anchor as intent extras; initData reads them,
 * closes the screen when the noble data or the logged-in user is missing, and fills the views
 * according to whether that level is already bought. The selected state of the two pay option
 * views is the only record of the chosen method: doPayNoble reads it to pick the request URL and
 * again to decide how to hand the response to callAliPay or callWechatPay. After either payment
 * callback the action button is disabled and NobleUtil refreshes noble status.
 */
package qsbk.app.live.ui.noble;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import qsbk.app.core.model.NobleData;
import qsbk.app.core.model.NobleStatus;
import qsbk.app.core.model.User;
import qsbk.app.core.net.Callback;
import qsbk.app.core.net.NetRequest;
import qsbk.app.core.net.UrlConstants;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.NobleUtil;
import qsbk.app.live.R;
import qsbk.app.pay.ui.PayActivity;

public class NoblePayActivity extends PayActivity implements View.OnClickListener {
    /**
     * Required for the whole screen; initData finishes the activity when it is absent, so later
     * methods read it without null checks.
     */
    private NobleData mNobleData;
    private TextView btnAction;
    private User mAnchor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.live_noble_pay_activity;
    }

    @Override
    protected void initView() {
        ImageView ivBack = findViewById(qsbk.app.core.R.id.iv_up);
        ivBack.setImageResource(R.drawable.back_gray);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                finish();
            }
        });
        findViewById(R.id.header).setBackgroundColor(Color.TRANSPARENT);
        View headerDivider = findViewById(R.id.header_divider);
        headerDivider.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(headerDivider, View.GONE);
        findViewById(R.id.pay_ali).setOnClickListener(this);
        findViewById(R.id.pay_wechat).setOnClickListener(this);

    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            mNobleData = (NobleData) intent.getSerializableExtra("noble");
            mAnchor = (User) intent.getSerializableExtra("anchor");
        }
        User user = AppUtils.getInstance().getUserInfoProvider().getUser();
        if (mNobleData == null || user == null) {
            finish();
            return;
        }
        NobleStatus status = NobleUtil.instance().getNobleStatus(mNobleData.level);
        // Opening applies when no status exists or the level is not bought; this flag picks the
        // title word, the price (first versus renew) and the present shown in the tips.
        boolean openNoble = status == null || !status.has_buy;
        String role = getString(openNoble ? R.string.noble_open : R.string.renew);

        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText(getString(R.string.noble_role, role));
        tvTitle.setTextColor(Color.WHITE);

        SimpleDraweeView ivAvatar = findViewById(R.id.iv_avatar);
        ivAvatar.setImageURI(user.getAvatar());

        TextView tvName = findViewById(R.id.tv_name);
        tvName.setText(user.getName());

        TextView tvNickId = findViewById(R.id.tv_nick_id);
        tvNickId.setText(String.format("ID %s", user.nick_id));

        SimpleDraweeView ivNoble = findViewById(R.id.iv_noble);
        ivNoble.setImageURI(mNobleData.logo);

        TextView tvNoble = findViewById(R.id.tv_noble);
        tvNoble.setText(getString(R.string.noble_role, role));

        TextView tvNoblePrice = findViewById(R.id.tv_noble_price);
        tvNoblePrice.setText(getString(R.string.noble_open_price_unit, mNobleData.name, openNoble ? mNobleData.getFirstPrice() : mNobleData.getRenewPrice()));
        TextView tvLocation = findViewById(R.id.tv_location);
        tvLocation.setText(getString(R.string.noble_open_location, role));
        // The anchor is optional; without it tv_anchor_info keeps its layout text.
        if (mAnchor != null) {
            TextView tvAnchorInfo = findViewById(R.id.tv_anchor_info);
            tvAnchorInfo.setText(getString(R.string.noble_open_live_room, mAnchor.name));
        }

        btnAction = findViewById(R.id.btn_action);
        // Button text is the noble_immediately string followed by the role; doPayCallback depends
        // on this shape to recover the role.
        btnAction.setText(getString(R.string.noble_immediately) + role);
        btnAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                doPayNoble();
            }
        });

        TextView tvTips = findViewById(R.id.tv_tips);
        // Without a status the expiry part of the tips is an empty string.
        tvTips.setText(getString(R.string.noble_open_desc, role, openNoble ? mNobleData.getFirstPresent() : mNobleData.getRenewPresent(), status != null ? status.getNextExpiredAt() : ""));

        // WeChat is selected by default.
        onPayTypeSelected(0);
    }

    @Override
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        if (view.getId() == R.id.pay_ali) {
            onPayTypeSelected(1);
        } else if (view.getId() == R.id.pay_wechat) {
            onPayTypeSelected(0);
        }
    }

    /**
     * Type 0 selects WeChat and 1 selects Alipay; exactly one option ends up selected.
     */
    private void onPayTypeSelected(int type) {
        findViewById(R.id.pay_wechat).setSelected(type == 0);
        findViewById(R.id.pay_ali).setSelected(type == 1);
    }

    private void doPayNoble() {
        String url;
        if (findViewById(R.id.pay_ali).isSelected()) {
            url = UrlConstants.LIVE_NOBLE_PAY_ALI;
        } else {
            url = UrlConstants.LIVE_NOBLE_PAY_WECHAT;
        }

        NetRequest.getInstance().get(url, new Callback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Without an anchor, both toid and tosrc are sent as 0.
                params.put("toid", String.valueOf(mAnchor != null ? mAnchor.getOriginId() : 0L));
                params.put("tosrc", String.valueOf(mAnchor != null ? mAnchor.getOrigin() : 0L));
                params.put("nid", String.valueOf(mNobleData.level));
                return params;
            }

            @Override
            public void onSuccess(JSONObject response) {
                // Nothing happens unless the response has "res"; Alipay receives it as a string,
                // WeChat as a JSON object, chosen by the current selection.
                if (response.has("res")) {
                    if (findViewById(R.id.pay_ali).isSelected()) {
                        callAliPay(0, response.optString("res"), url);
                    } else {
                        JSONObject object = response.optJSONObject("res");
                        callWechatPay(0, object, url);
                    }
                }
            }
        });
    }

    @Override
    protected void doAliPayCallback(Message msg) {
        // Base handling runs first, then the button and noble status are updated.
        super.doAliPayCallback(msg);
        doPayCallback();
    }

    @Override
    protected void doWechatCallback(String error) {
        super.doWechatCallback(error);
        doPayCallback();
    }

    private void doPayCallback() {
        // Strips the noble_immediately prefix to get the role back, e.g. prefix plus "renew"
        // leaves "renew", which is then put into the noble_open_status text.
        String role = btnAction.getText().toString().replace(getString(R.string.noble_immediately), "");
        btnAction.setText(getString(R.string.noble_open_status, role));
        btnAction.setEnabled(false);
        // Status is refetched so other screens reading NobleUtil see the new purchase.
        NobleUtil.instance().updateNobleStatus();
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected int getImmersiveStatusBarColor() {
        return R.color.live_noble_pay_bg;
    }

    /**
     * Same as the four-argument launch with no anchor.
     */
    public static void launch(Activity activity, NobleData nobleData, int requestCode) {
        launch(activity, nobleData, null, requestCode);
    }

    public static void launch(Activity activity, NobleData nobleData, User anchor, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(activity, NoblePayActivity.class);
        intent.putExtra("noble", nobleData);
        intent.putExtra("anchor", anchor);
        // Started for a result so the caller receives it under requestCode.
        activity.startActivityForResult(intent, requestCode);
    }
}
