/*
 * Shows a centered dialog at 70% of the width, with a half-dimmed backdrop, showing an icon URI
 * and a message. The constructor stores both values before the dialog is built, and initData binds
 * them to the image and text views. Both buttons only dismiss, so the dialog reports no choice
 * back to its caller.
 */
package qsbk.app.live.ui.guard;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.autoburry.VdsAgent;

import qsbk.app.core.widget.BaseDialog;
import qsbk.app.live.R;

public class GuardDrawResultDialog extends BaseDialog {
    public GuardDrawResultDialog(Context context, String icon, String text) {
        super(context);
        mIcon = icon;
        mText = text;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.live_guard_draw_result_dialog;
    }

    @Override
    protected void initView() {
        findViewById(R.id.positive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                dismiss();
            }
        });
        findViewById(R.id.negative).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                dismiss();
            }
        });
    }

    @Override
    protected void initData() {
        ((SimpleDraweeView) findViewById(R.id.iv_image)).setImageURI(mIcon);
        ((TextView) findViewById(R.id.message)).setText(mText);
    }

    /**
     * Adds nothing to the base dismiss; both button listeners route through it.
     */
    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * Public and unchecked, so a null icon or text is passed straight to the views.
     */
    public String mIcon;
    public String mText;

    @Override
    protected float getDimAmount() {
        return 0.5f;
    }

    @Override
    protected int getGravity() {
        return Gravity.CENTER;
    }

    @Override
    protected float getWidthFactor() {
        return 0.7f;
    }
}
