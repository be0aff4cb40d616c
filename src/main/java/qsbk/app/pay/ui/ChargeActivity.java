/*
 * initView builds the list and its click handler. initData fetches the diamonds on sale and fills
 * mDiamonds and the adapter together, so a row's position indexes its diamond. doPay asks the
 * server for an order and hands it to the parent's WeChat or Alipay caller. The parent's two
 * callbacks are extended here to turn each SDK result into a paid or unpaid outcome.
 */
package qsbk.app.pay.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import qsbk.app.core.model.Diamond;
import qsbk.app.core.net.NetRequest;
import qsbk.app.core.net.NetworkCallback;
import qsbk.app.core.utils.ConfigInfoUtil;
import qsbk.app.core.utils.ToastUtil;
import qsbk.app.pay.R;

/**
 * The charge screen: the diamonds on sale; a pick opens ChoosePayWayDialog and the chosen way pays
 * an order the server makes. RESULT_OK only once a payment reports paid.
 */
public class ChargeActivity extends PayActivity implements ChoosePayWayDialog.OnPayListener {
    /**
     * Kept parallel to mAdapter: entry i is the diamond shown in row i.
     */
    private final List<Diamond> mDiamonds = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;

    /**
     * The caller gets the outcome back in onActivityResult under requestCode.
     */
    public static void launch(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, ChargeActivity.class), requestCode);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.pay_charge_activity;
    }

    @Override
    protected void initView() {
        setUp();
        setTitle(getString(R.string.charge_title));
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView list = $(R.id.charge_list);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes mDiamonds directly, which holds only because initData adds to
                // both lists in the same step.
                new ChoosePayWayDialog(ChargeActivity.this, mDiamonds.get(position), ConfigInfoUtil.instance()).show();
            }
        });
    }

    @Override
    protected void initData() {
        NetRequest.getInstance().get(PayConstants.CHARGE_DIAMONDS, new NetworkCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                JSONArray diamonds = response.optJSONArray("diamonds");
                for (int i = 0; diamonds != null && i < diamonds.length(); i++) {
                    Diamond d = new Gson().fromJson(diamonds.optJSONObject(i).toString(), Diamond.class);
                    mDiamonds.add(d);
                    // Each row shows the diamond's cn value and its getPrice() result, formatted
                    // through the charge_item string.
                    mAdapter.add(getString(R.string.charge_item, d.cn, String.valueOf(d.getPrice())));
                }
            }
        });
    }

    @Override
    public void doPay(final int way, final Diamond diamond) {
        // The server receives the diamond's pd and the pay way, and replies with either a WeChat
        // order object or an Alipay order string.
        NetRequest.getInstance().post(PayConstants.CHARGE_ORDER, new NetworkCallback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("pd", String.valueOf(diamond.pd));
                params.put("way", String.valueOf(way));
                return params;
            }

            @Override
            public void onSuccess(JSONObject response) {
                // Way 0 means WeChat and any other value goes to Alipay. The type 0 passed to
                // callAliPay travels in the result message's arg1.
                if (way == 0) {
                    callWechatPay(0, response.optJSONObject("order"), PayConstants.CHARGE_ORDER);
                } else {
                    callAliPay(0, response.optString("order_info"), PayConstants.CHARGE_ORDER);
                }
            }

            @Override
            public void onFailed(int code, String error) {
                // A failure to create the order only shows the server's error, and the screen
                // stays open for another try.
                ToastUtil.Short(error);
            }
        });
    }

    @Override
    protected void doAliPayCallback(Message msg) {
        super.doAliPayCallback(msg);
        // Only a result map whose resultStatus equals "9000" counts as paid. Any other status, or
        // a result that is not a map, leads to the unpaid toast.
        onPayResult(msg.obj instanceof Map && "9000".equals(((Map<?, ?>) msg.obj).get("resultStatus")));
    }

    @Override
    protected void doWechatCallback(String error) {
        super.doWechatCallback(error);
        // The code arrives as text and only "0" counts as paid, so the -1 and -2 that
        // callWechatPay reports, and a missing errCode, are all unpaid.
        onPayResult("0".equals(error));
    }

    private void onPayResult(boolean paid) {
        if (paid) {
            // RESULT_OK is set only here, so the launcher sees it only after a charge reported as
            // paid.
            setResult(RESULT_OK);
            finish();
        } else {
            ToastUtil.Short(getString(R.string.charge_unpaid));
        }
    }
}
