/*
 * A centred dialog, dimmed at half strength, that shows the experience amount passed to its
 * constructor and closes from its close icon. initData uses the views found in initView, so it has
 * to run after it.
 */
package qsbk.app.live.widget.family;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;

import qsbk.app.core.widget.BaseDialog;
import qsbk.app.live.R;

public class FamilyCardDialog extends BaseDialog {
    private int expr;
    private TextView tvCardExpr;
    private ImageView ivClose;

    public FamilyCardDialog(Context context, int exp) {
        super(context);
        this.expr = exp;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_card_exp;
    }

    @Override
    protected void initView() {
        tvCardExpr = (TextView) $(R.id.tv_exp);
        ivClose = (ImageView) $(R.id.iv_close);
    }

    @Override
    protected void initData() {
        // The int is passed to the format string as text.
        tvCardExpr.setText(getContext().getString(R.string.family_card_get_exp, expr + ""));
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                dismiss();
            }
        });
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
