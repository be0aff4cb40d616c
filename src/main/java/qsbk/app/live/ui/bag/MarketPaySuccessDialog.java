/*
 * Shows the dialog that MarketPayDialog opens after a successful purchase. It appears centred over
 * a half-dimmed background, loads no data, and closes when its success panel is tapped.
 */
package qsbk.app.live.ui.bag;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import qsbk.app.core.widget.BaseDialog;
import qsbk.app.live.R;

public class MarketPaySuccessDialog extends BaseDialog {
    public MarketPaySuccessDialog(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_market_pay_success;
    }

    @Override
    protected void initView() {
        // A tap anywhere on the ll_pay_success view dismisses the dialog. No other action is
        // attached here.
        findViewById(R.id.ll_pay_success).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    protected float getDimAmount() {
        return 0.5f;
    }

    @Override
    protected int getGravity() {
        return Gravity.CENTER;
    }
}
