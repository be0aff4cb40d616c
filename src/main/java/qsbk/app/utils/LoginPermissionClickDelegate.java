/*
 * Wraps a click listener so that it runs only for a logged-in user. Otherwise the wrapper shows an
 * optional toast and opens the dialog login screen. The static helpers open that screen from a
 * context, or for a result from an activity or fragment. The for-result helpers share one static
 * timestamp that ignores repeated calls.
 */
package qsbk.app.utils;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;

import qsbk.app.QsbkApp;
import qsbk.app.me.login.DialogLoginActivity;

public class LoginPermissionClickDelegate implements View.OnClickListener {
    final View.OnClickListener clickListener;
    final String toastMsg;

    public LoginPermissionClickDelegate(View.OnClickListener clickListener, String toastMsg) {
        this.clickListener = clickListener;
        this.toastMsg = toastMsg;
    }

    public static void startLoginActivity(Context context) {
        if(context == null)
            return;
        DialogLoginActivity.launch(context);
    }

    /**
     * Returns silently on a null activity or when called within 500 ms of the last accepted
     * for-result launch.
     */
    public static void startLoginActivity(Activity context, int requestCode){
        if(context == null){
            return;
        }
        if (!enableClick()) {
            return;
        }
        DialogLoginActivity.launchForResult(context,requestCode);
    }

    public static void startLoginActivity(Fragment fragment, int requestCode){
        if(fragment == null){
            return;
        }
        if (!enableClick()) {
            return;
        }
        DialogLoginActivity.launchForResult(fragment,requestCode);
    }

    /**
     * Holds the time of the last accepted for-result launch, shared by both for-result overloads
     * and all instances.
     */
    private static long currentTime = 0;

    // Ignores repeated launches within 500 ms
    private static boolean enableClick() {
        // Example: an accepted call at 1000 ms stores 1000. A call at 1400 returns false and keeps
        // 1000. A call at 1500 passes and stores 1500.
        if ((System.currentTimeMillis() - currentTime) < 500) {
            return false;
        }
        currentTime = System.currentTimeMillis();
        return true;
    }

    @Override
    public void onClick(View v) {
        // VdsAgent receives every click, whether or not the user is logged in.
        VdsAgent.onClick(this, v);
        if (!QsbkApp.isUserLogin()) {
            if (!TextUtils.isEmpty(toastMsg)) {
                ToastAndDialog.makeNeutralToast(v.getContext(), toastMsg, 0).show();
            }

            // Uses the undebounced context overload, so rapid clicks can each open the login
            // screen.
            startLoginActivity(v.getContext());
        } else {
            if (clickListener != null)
                clickListener.onClick(v);
        }
    }

}
