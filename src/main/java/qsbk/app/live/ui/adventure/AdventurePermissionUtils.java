/*
 * Checks and requests what one-to-one video calls need. isNeedRequestPermission returns true when
 * any of camera, microphone, external storage write, or coarse or fine location is not granted,
 * when the overlay-window permission is missing, or when auto-start is not enabled.
 * showRequestPermissionDialog opens the live permission dialog titled with the one-to-one video
 * string.
 */
package qsbk.app.live.ui.adventure;

import android.Manifest;
import android.content.Context;

import qsbk.app.core.utils.PermissionUtils;
import qsbk.app.live.R;
import qsbk.app.live.utils.OpenAutoStartUtil;
import qsbk.app.live.utils.OverlayWindowUtils;
import qsbk.app.live.widget.live.LivePermissionDialog;

public class AdventurePermissionUtils {
    /**
     * Stops at the first missing item, so the caller learns only that something is missing, not
     * which one.
     */
    public static boolean isNeedRequestPermission(Context context) {
        return !PermissionUtils.checkPermission(context, Manifest.permission.CAMERA)
                || !PermissionUtils.checkPermission(context, Manifest.permission.RECORD_AUDIO)
                || !PermissionUtils.checkPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                || !PermissionUtils.checkPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                || !PermissionUtils.checkPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                || !OverlayWindowUtils.checkPermission(context)
                || !OpenAutoStartUtil.isEnabled();
    }

    public static void showRequestPermissionDialog(Context context) {
        LivePermissionDialog.show(context, context.getString(R.string.user_1v1_video),true,true,0);
    }
}
