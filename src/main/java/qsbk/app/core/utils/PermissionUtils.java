/*
 * Wraps Android runtime permissions: checking a single permission, requesting a set, and showing a
 * dialog that explains a denial. The dialog's positive button opens the app's system settings
 * page. Below API 23 every permission counts as granted.
 */
package qsbk.app.core.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.PermissionChecker;

import qsbk.app.core.R;
import qsbk.app.core.widget.DialogFragment;
import qsbk.app.core.widget.SimpleDialog;

public class PermissionUtils {
    /**
     * For example, on API 22 this returns true without asking PermissionChecker; from API 23 on,
     * it is true only when the result equals PERMISSION_GRANTED.
     */
    public static boolean checkPermission(Context context, String permission) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || PermissionChecker.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermissions(Activity activity, String[] permissions) {
        // Uses request code 0, so results for these requests arrive in onRequestPermissionsResult
        // with requestCode 0.
        requestPermissions(activity, permissions, 0);
    }

    public static void requestPermissions(Activity activity, String[] permissions, int code) {
        ActivityCompat.requestPermissions(activity, permissions, code);
    }

    public static void askForPermission(final FragmentActivity activity, String reason){
        SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialog) {
            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                // Runs the builder's default positive handling before leaving for the settings
                // page.
                super.onPositiveActionClicked(fragment);

                SystemUtils.jumpAppDetailSettings(activity);
            }
        };

        // The reason is the dialog message; the negative button adds no action beyond the
        // builder's default.
        builder.message(reason)
                .positiveAction(activity.getString(R.string.permission_to_setting))
                .negativeAction(activity.getString(R.string.setting_cancel));
        AppUtils.showDialogFragment(activity,builder);
    }
}
