/*
 * Payment screen for a special gift. It reads the recipient id, gift id and amount from the
 * launching intent and shows the price. When the user taps Alipay or WeChat, it requests an order
 * from the matching server endpoint and passes the returned "res" payload to PayActivity's Alipay
 * or WeChat flow. Either payment callback closes the screen with a roll-down animation, and a
 * downward Slidr swipe from the top can also dismiss it.
 */
package qsbk.app.live.ui.pay;

import android.content.Intent;
import android.graphics.Color;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.r0adkll.slidr.Slidr;
import com.r0adkll.slidr.model.SlidrConfig;
import com.r0adkll.slidr.model.SlidrPosition;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import qsbk.app.core.net.Callback;
import qsbk.app.core.net.NetRequest;
import qsbk.app.core.net.UrlConstants;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.live.R;
import qsbk.app.pay.ui.PayActivity;

public class NewerSpecialGiftPayActivity extends PayActivity implements View.OnClickListener {

    /**
     * toId and giftId stay 0 when the intent lacks these extras, and they are sent as the "toid"
     * and "gift_id" strings.
     */
    private long toId;
    private long giftId;
    /**
     * Starts at 1.0 and also falls back to 1 when the "money" extra is missing; the same value is
     * shown in the label and sent as the "money" parameter, so 6.0f goes out as "6.0".
     */
    private float price = 1.0f;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_newer_special_gift_pay;
    }

    @Override
    protected void attachSlidr() {
        // Swipe tracking works from anywhere on the screen rather than only the edge, and the
        // transparent scrim with zero start alpha leaves the screen underneath undimmed while
        // dragging.
        SlidrConfig config = AppUtils.getSlidrConfigBuilder()
                .edge(false)
                .position(SlidrPosition.TOP)
                .sensitivity(1f).scrimColor(Color.TRANSPARENT).scrimStartAlpha(0f).build();
        Slidr.attach(this, config);
    }

    @Override
    protected void initView() {
        setUp();
        findViewById(R.id.pay_ali).setOnClickListener(this);
        findViewById(R.id.pay_wechat).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            toId = intent.getLongExtra("toId", 0);
            giftId = intent.getLongExtra("giftId", 0);
            price = intent.getFloatExtra("money", 1f);
        }
        TextView payPrice = findViewById(R.id.tv_price);
        // The float price is formatted into the string resource, so the shown amount always
        // matches the amount sent in payGift.
        payPrice.setText(getString(R.string.live_newer_special_gift_price, price));
    }

    @Override
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // type 0 pays with Alipay, 1 with WeChat
        if (v.getId() == R.id.pay_ali) {
            // The integer passed here picks the branch in onSuccess that decides whether "res" is
            // read as a string or as an object.
            payGift(0, UrlConstants.NEWER_SPECIAL_GIFT_ALI);
        } else if (v.getId() == R.id.pay_wechat) {
            payGift(1, UrlConstants.NEWER_SPECIAL_GIFT_WECHAT);
        }
    }

    /**
     * Sends a GET to the channel-specific url with the ids and amount. Only a response that has a
     * "res" key starts payment, and url is passed along with it; any other response does nothing
     * and the screen stays open.
     */
    private void payGift(final int type, final String url) {
        NetRequest.getInstance().get(url, new Callback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("toid", Long.toString(toId));
                params.put("gift_id", Long.toString(giftId));
                params.put("money", Float.toString(price));
                return params;
            }

            @Override
            public void onSuccess(JSONObject json) {
                if (json.has("res")) {
                    if (type == 0) {
                        callAliPay(0, json.optString("res"), url);
                    } else {
                        callWechatPay(0, json.optJSONObject("res"), url);
                    }
                }
            }
        });
    }

    /**
     * The Message content is not inspected, so every Alipay callback closes the screen the same
     * way.
     */
    @Override
    protected void doAliPayCallback(Message msg) {
        doPayCallback();
    }

    /**
     * The code value is ignored as well, so any WeChat callback closes the screen.
     */
    @Override
    protected void doWechatCallback(String code) {
        doPayCallback();
    }

    private void doPayCallback() {
        finish();
    }

    /**
     * Every close path, including both payment callbacks, goes through here, so the roll-down
     * animation is always applied right after super.finish().
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.still_when_down, R.anim.roll_down);
    }

    @Override
    protected boolean isStatusBarTransparent() {
        return true;
    }
}
