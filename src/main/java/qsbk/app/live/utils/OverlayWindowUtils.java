/*
 * Checks whether the app may draw overlay windows and sends the user to a settings screen to grant
 * that. checkPermission chooses its method by API level. Below KitKat it returns true. From KitKat
 * up to but not including M it queries AppOpsManager through reflection. From M on it asks
 * Settings.canDrawOverlays. jumpManageOverlayPermission tries the standard overlay-permission
 * screen first, then a screen chosen by device type string, and finally the app details screen,
 * moving on only when the previous attempt throws.
 */
package qsbk.app.live.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import qsbk.app.core.utils.LogUtils;
import qsbk.app.core.utils.SystemUtils;
import qsbk.app.core.utils.ToastUtil;
import qsbk.app.live.R;

public class OverlayWindowUtils {
    private static final String TAG = OverlayWindowUtils.class.getSimpleName();

    public static boolean checkPermission(Context context) {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            // Below API 19 the method assumes permission without any check.
            return true;
        }
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            try {
                // Reads the static Context.APP_OPS_SERVICE name and gets that service from the
                // context. It then calls AppOpsManager.checkOp with op code 24, the calling uid
                // and this package, and compares the result with MODE_ALLOWED.
                Class<?> clazz = Class.forName("android.content.Context");
                Field field = clazz.getDeclaredField("APP_OPS_SERVICE");
                field.setAccessible(true);
                // APP_OPS_SERVICE is static, so the argument passed to Field.get is ignored.
                Object object = field.get(clazz);
                if (!(object instanceof String)) {
                    // A non-String constant means the service cannot be looked up, so the check
                    // reports not granted.
                    return false;
                }
                String str = (String) object;
                Method method = clazz.getMethod("getSystemService", String.class);
                Object obj = method.invoke(context, str);
                Class mClass = Class.forName("android.app.AppOpsManager");
                Field mField = mClass.getDeclaredField("MODE_ALLOWED");
                mField.setAccessible(true);
                Method checkPs = mClass.getMethod("checkOp", int.class,int.class, String.class);
                return (int)checkPs.invoke(obj, 24, Binder.getCallingUid(), context.getPackageName()) == mField.getInt(mClass);
            } catch (Throwable ignore) { }
            return false;
        }
        // Reached only on API 23 and above.
        return Settings.canDrawOverlays(context);
    }

    public static void jumpManageOverlayPermission(Context context) {
        ToastUtil.Short(R.string.jump_settings);

        try {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The "package:" URI points the standard overlay screen at this app's entry.
            Uri uri = Uri.parse("package:" + context.getPackageName());
            intent.setData(uri);
            context.startActivity(intent);
        } catch (Throwable ignore) {
            try {
                jumpManageOverlayPermissionAdapter(context);
            } catch (Throwable ignore1) {
                SystemUtils.jumpAppDetailSettings(context);
            }
        }
    }

    /**
     * Builds the intent and launches it directly, with no catch of its own. Any failure, including
     * an unresolved final candidate, propagates to jumpManageOverlayPermission, which then opens
     * the app details screen.
     */
    private static void jumpManageOverlayPermissionAdapter(Context context) {
        String mtype = SystemUtils.getMobileType();
        LogUtils.d(TAG, "******************当前手机型号为：" + mtype);

        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PackageManager pckMan = context.getPackageManager();
        // This branch sets an action, a package and an explicit class together, and passes this
        // package name as an extra. If the first class does not resolve, the second is set without
        // a probe.
        if (mtype.equals("Xiaomi")) {//小米
            intent.setAction("miui.intent.action.APP_PERM_EDITOR");
            intent.setPackage("com.miui.securitycenter");
            intent.setClassName("com.miui.securitycenter","com.miui.permcenter.permissions.AppPermissionsEditorActivity");
            intent.putExtra("extra_pkgname", context.getPackageName());
            ResolveInfo resolveInfo = pckMan.resolveActivity(intent, 0);
            if (resolveInfo == null) {
                intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
            }
        } else if (mtype.equals("HUAWEI")) {//华为
            // Four-step chain. Each candidate is probed before moving to the next, except the last
            // one.
            intent.setClassName("com.huawei.systemmanager", "com.huawei.systemmanager.addviewmonitor.AddViewMonitorActivity");
            ResolveInfo resolveInfo = pckMan.resolveActivity(intent, 0);
            if(resolveInfo == null) {
                intent.setClassName("com.huawei.systemmanager", "com.huawei.notificationmanager.ui.NotificationManagmentActivity");
                ResolveInfo resolveInfo1 = pckMan.resolveActivity(intent, 0);
                if(resolveInfo1 == null){
                    intent.setClassName("com.huawei.systemmanager", "com.huawei.permissionmanager.ui.MainActivity");
                    ResolveInfo resolveInfo2 = pckMan.resolveActivity(intent, 0);
                    if(resolveInfo2 == null){
                        intent.setClassName("com.Android.settings", "com.android.settings.permission.TabItem");
                    }
                }
            }
        } else if (mtype.equals("ulong") || mtype.equals("QiKU")) {//360
            intent.setClassName("com.qihoo360.mobilesafe", "com.qihoo360.mobilesafe.ui.index.AppEnterActivity");
            ResolveInfo resolveInfo = pckMan.resolveActivity(intent, 0);
            if(resolveInfo == null){
                intent.setClassName("com.android.settings", "com.android.settings.Settings$OverlaySettingsActivity");
            }
        } else if (mtype.equals("OPPO")) {//oppo
            // Single unprobed candidate, so a miss is caught by the caller.
            intent.setClassName("com.coloros.safecenter", "com.coloros.safecenter.sysfloatwindow.FloatWindowListActivity");
        } else if (mtype.equals("vivo")) {//vivo
            ComponentName comp = ComponentName.unflattenFromString("com.vivo.permissionmanager/.activity.PurviewTabActivity");
            intent.setComponent(comp);
            ResolveInfo resolveInfo = pckMan.resolveActivity(intent, 0);
            if(resolveInfo == null) {
                comp = ComponentName.unflattenFromString("com.iqoo.secure/.safeguard.PurviewTabActivity");
                intent.setComponent(comp);
            }
        } else if (mtype.equals("Meizu")) {
            // Action-based, with this package name passed as an extra. Any type not matched above
            // leaves the intent with only the new-task flag.
            intent.setAction("com.meizu.safe.security.SHOW_APPSEC");
            intent.putExtra("packageName", context.getPackageName());
        }
        context.startActivity(intent);
    }

}
