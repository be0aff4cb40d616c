// Stand-in for KProgressHUD: a dimmed dialog with a spinner and an optional label.
package com.kaopiz.kprogresshud;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class KProgressHUD {

    public enum Style {
        SPIN_INDETERMINATE, PIE_DETERMINATE, ANNULAR_DETERMINATE, BAR_DETERMINATE
    }

    private final Context mContext;
    private Style mStyle = Style.SPIN_INDETERMINATE;
    private String mLabel;
    private boolean mCancellable;
    private int mAnimationSpeed = 1;
    private float mDimAmount;
    private Dialog mDialog;

    private KProgressHUD(Context context) {
        mContext = context;
    }

    public static KProgressHUD create(Context context) {
        return new KProgressHUD(context);
    }

    /**
     * The style and animation speed are stored but never read: show always uses a plain
     * indeterminate ProgressBar, unlike KProgressHUD, which draws pie, annular and bar indicators.
     */
    public KProgressHUD setStyle(Style style) {
        mStyle = style;
        return this;
    }

    public KProgressHUD setLabel(String label) {
        mLabel = label;
        return this;
    }

    public KProgressHUD setCancellable(boolean cancellable) {
        mCancellable = cancellable;
        return this;
    }

    public KProgressHUD setAnimationSpeed(int scale) {
        mAnimationSpeed = scale;
        return this;
    }

    public KProgressHUD setDimAmount(float dimAmount) {
        mDimAmount = dimAmount;
        return this;
    }

    public KProgressHUD show() {
        // The dialog is built once, so a label set after the first show never appears here, while
        // KProgressHUD updates its label in place.
        if (mDialog == null) {
            mDialog = new Dialog(mContext);
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            LinearLayout content = new LinearLayout(mContext);
            content.setOrientation(LinearLayout.VERTICAL);
            content.setGravity(Gravity.CENTER);
            int padding = (int) (20 * mContext.getResources().getDisplayMetrics().density);
            content.setPadding(padding, padding, padding, padding);
            content.setBackgroundColor(Color.parseColor("#b0000000"));
            content.addView(new ProgressBar(mContext));
            if (!TextUtils.isEmpty(mLabel)) {
                TextView label = new TextView(mContext);
                label.setTextColor(Color.WHITE);
                label.setText(mLabel);
                content.addView(label);
            }
            mDialog.setContentView(content);
            mDialog.setCancelable(mCancellable);
            Window window = mDialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                window.setDimAmount(mDimAmount);
            }
        }
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
        return this;
    }

    public boolean isShowing() {
        return mDialog != null && mDialog.isShowing();
    }

    public void dismiss() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
}
