/*
 * Shows a centered modal with a progress bar from its layout; BaseDialog inflates the layout and
 * calls initView, which finds the bar.
 */
package qsbk.app.common.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ProgressBar;

import com.growingio.android.sdk.autoburry.VdsAgent;

import qsbk.app.R;
import qsbk.app.common.widget.dialog.base.BaseDialog;

/**
 * 显示正在加载的状态
 */
public class LoadingDialog extends BaseDialog {

    private ProgressBar progressImageView;

    public LoadingDialog(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.progress_dialog_layout;
    }

    @Override
    protected void initView() {
        progressImageView = findViewById(R.id.progress_bar_id);
    }

    @Override
    protected void initData() {
    }
    
    @Override
    public void show() {
    	super.show();
    	VdsAgent.showDialog(this);
    	// The bar is null if the layout lacks its id; otherwise each show makes it visible again
    	// and reports that change to VdsAgent.
    	if(progressImageView!=null){
    		progressImageView.setVisibility(View.VISIBLE);
    		VdsAgent.onSetViewVisibility(progressImageView, View.VISIBLE);
    	}
    }
    
    @Override
    protected int getGravity() {
    	return Gravity.CENTER;
    }
}
