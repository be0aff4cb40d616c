/*
 * Presents a centered confirm dialog that only its two buttons can close: touches outside do not
 * cancel it and the back key does nothing. Each button first dismisses the dialog and then calls
 * sure or cancal on the listener set through BaseDialog, if one is set.
 */
package qsbk.app.common.widget.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;

import qsbk.app.R;
import qsbk.app.common.widget.dialog.base.BaseDialog;

public class PublishAnonymousDialog extends BaseDialog {
    private TextView tvTitle, tvContent;
    private Button btnSure, btnCancal;
    
    public PublishAnonymousDialog(Context context) {
        super(context);
    }

    @Override
    protected boolean cancelOutside() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.publish_anonymous_dialog_layout;
    }
    
    @Override
    protected void initView() {
        tvTitle = $(R.id.title_id);
        tvContent = $(R.id.content_id);

        btnSure = $(R.id.sure_id);
        btnCancal = $(R.id.cancal_id);
        btnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                dismiss();
                //确定操作
                if(onDialogOperateListener!=null){
                    onDialogOperateListener.sure();
                }
            }
        });
        btnCancal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                dismiss();
                //取消操作
                if(onDialogOperateListener!=null){
                    onDialogOperateListener.cancal();
                }
            }
        });
    }

    @Override
    protected float getWidthFactor() {
        // On a screen 1080 pixels wide this gives int(820.8) = 820 pixels of width.
        return .76F;
    }

    @Override
    protected int getHightInSize() {
        // BaseDialog uses this only when the height factor is positive, and a positive size
        // replaces the factor's result, so the dialog takes this dimension's height; .23 of screen
        // height counts only if it resolves to 0.
        return getContext().getResources().getDimensionPixelSize(R.dimen.qb_px_165);
    }

    @Override
    protected float getHeightFactor() {
        return .23F;
    }

    @Override
    protected int getGravity() {
        return Gravity.CENTER;
    }

    @Override
    protected void initData() {

    }

    //屏蔽返回键
    @Override
    public void onBackPressed() {
    }
}
