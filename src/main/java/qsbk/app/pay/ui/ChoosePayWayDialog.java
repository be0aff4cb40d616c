/*
 * Shows a dialog at the bottom of the screen with two payment choices and the price of one
 * Diamond. It shows the diamond's sod text if that is set, and otherwise a formatted price. It
 * hides the pay_wechat choice when the price is above the configured WeChat limit. Tapping a
 * choice requires login, then passes a way code and the diamond to the host activity, if it
 * implements OnPayListener, and closes the dialog.
 */
package qsbk.app.pay.ui;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;

import qsbk.app.core.model.Diamond;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.ConfigInfoUtil;
import qsbk.app.core.widget.BaseDialog;
import qsbk.app.pay.R;

public class ChoosePayWayDialog extends BaseDialog implements View.OnClickListener {
    private Activity activity;
    private Diamond diamond;

    private TextView tv_price;
    private ConfigInfoUtil mConfigInstance;

    private OnPayListener mListener;

    public interface OnPayListener {
        void doPay(int way, Diamond diamond);
    }

    public ChoosePayWayDialog(Activity activity, Diamond diamond, ConfigInfoUtil configInfoUtil) {
        super(activity);
        this.activity = activity;
        this.diamond = diamond;
        mConfigInstance = configInfoUtil;
        // The listener is set only when the host activity implements OnPayListener. Otherwise,
        // tapping a choice just dismisses the dialog.
        if (activity instanceof OnPayListener) {
            mListener = (OnPayListener) activity;
        }
    }

    @Override
    protected float getDimAmount() {
        return 0.5f;
    }

    @Override
    protected int getGravity() {
        return Gravity.BOTTOM;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_choose_pay_way;
    }

    @Override
    protected void initView() {
        findViewById(R.id.pay_wechat).setOnClickListener(this);
        findViewById(R.id.pay_ali).setOnClickListener(this);
        tv_price = (TextView) $(R.id.tv_price);
    }

    @Override
    protected void initData() {
        tv_price.setText(TextUtils.isEmpty(diamond.sod)? activity.getString(R.string.pay_bill, diamond.getPrice()):diamond.sod);
        // The comparison is strict, so a price exactly equal to getWechatPayMax() still shows the
        // WeChat choice.
        if (diamond.getPrice() > mConfigInstance.getWechatPayMax()) {
            View payWechat = findViewById(R.id.pay_wechat);
            payWechat.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(payWechat, View.GONE);
        }
    }

    protected void doPay(int way) {
        // When the user is not logged in, this starts login with request code 1001 and returns
        // before dismiss(), so the dialog stays open.
        if (!AppUtils.getInstance().getUserInfoProvider().isLogin()) {
            AppUtils.getInstance().getUserInfoProvider().toLogin(activity, 1001);
            return;
        }
        if (diamond != null && mListener != null) {
            mListener.doPay(way, diamond);
        }
        dismiss();
    }

    @Override
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // The way codes are 0 for pay_wechat and 1 for pay_ali. A click on any other view does
        // nothing.
        if (v.getId() == R.id.pay_wechat) {
            doPay(0);
        } else if (v.getId() == R.id.pay_ali) {
            doPay(1);
        }
    }
}
