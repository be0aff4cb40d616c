/*
 * Shows and hides a modal, spinning KProgressHUD loading indicator. The shorter show overloads
 * supply a default loading label and a non-cancellable flag, then delegate to the three-argument
 * version. Callers keep the returned HUD and pass it to hide.
 */
package qsbk.app.core.utils;

import android.content.Context;

import com.kaopiz.kprogresshud.KProgressHUD;

import qsbk.app.core.R;

public class ProgressDialog {
    public static KProgressHUD show(Context parent){
        return show(parent, AppUtils.getString(R.string.progress_dialog_loading));
    }
    public static KProgressHUD show(Context parent, String text){
        return show(parent, text, false);
    }
    public static KProgressHUD show(Context parent, String text, boolean cancelable){
        return KProgressHUD.create(parent)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(text)
                .setCancellable(cancelable)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f)
                .show();
    }
    /**
     * A null HUD is skipped, and any Throwable from dismiss is printed rather than rethrown.
     */
    public static void hide(KProgressHUD dialog){
        try {
            if(dialog != null){
                dialog.dismiss();
            }
        }catch (Throwable th){
            th.printStackTrace();
        }
    }
}
