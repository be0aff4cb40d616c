/*
 * Decides whether the user has already been sent to the auto-start settings for the running app
 * version, and opens a device-specific settings screen to do so. isEnabled compares a stored
 * version code with the current one. jumpAutoStartPage stores the current version before it
 * launches anything, so isEnabled becomes true even if the launch fails. The target is chosen by
 * the exact string from SystemUtils.getMobileType. Most branches probe candidates with
 * PackageManager.resolveActivity and swap in a fallback component when one does not resolve.
 * Unrecognized types get the app's own details screen, as does any case where building or starting
 * the intent throws.
 */
package qsbk.app.live.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Settings;

import qsbk.app.core.utils.DeviceUtils;
import qsbk.app.core.utils.LogUtils;
import qsbk.app.core.utils.PreferenceUtils;
import qsbk.app.core.utils.SystemUtils;
import qsbk.app.core.utils.ToastUtil;
import qsbk.app.live.R;

public class OpenAutoStartUtil {
    private static final String TAG = OpenAutoStartUtil.class.getSimpleName();

    /**
     * Preference key for the app version code at which the settings prompt was last shown; the
     * read default of 0 means never shown.
     */
    private static final String KEY_VERSION_CODE = "open_app_auto_start_version";


    /**
     * 是否已处理过，每次升级版本都会申请一次权限
     */
    public static boolean isEnabled() {
        int versionCode = PreferenceUtils.instance().getInt(KEY_VERSION_CODE, 0);
        // Suppose the current version code is 57. With nothing stored, 0 >= 57 is false. After a
        // jump, 57 is stored and the check is true until an upgrade raises the version code.
        if (versionCode >= DeviceUtils.getAPPVersionCode()) {
            return true;
        } else {
            return false;
        }
    }

    public static void jumpAutoStartPage(Context context) {
        ToastUtil.Short(R.string.jump_settings);
        // Written before the try, so this version counts as handled even when every intent fails.
        PreferenceUtils.instance().putInt(KEY_VERSION_CODE, DeviceUtils.getAPPVersionCode());

        try {
            Intent intent = new Intent();
            // The new-task flag lets startActivity work when the context is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PackageManager pckMan = context.getPackageManager();
            // Compared with case-sensitive equals against exact strings. A null result would throw
            // here, which the catch below turns into the app-details fallback.
            String mtype = SystemUtils.getMobileType();
            LogUtils.e(TAG, "******************当前手机型号为：" + mtype);

            if (mtype.equals("Xiaomi")) {
                // This branch sets the class without probing. If it is not installed,
                // startActivity throws and the catch handles it.
                intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity");
            } else if (mtype.equals("Letv") || mtype.equals("LeMobile")) {
                // The action is tried first. If nothing resolves, a component is added while the
                // action stays on the intent.
                intent.setAction("com.letv.android.permissionautoboot");
                ResolveInfo resolveInfo = pckMan.resolveActivity(intent, 0);
                if (resolveInfo == null) {
                    ComponentName comp = ComponentName.unflattenFromString("com.letv.android.letvsafe/.AutobootManageActivity");
                    intent.setComponent(comp);
                }
            } else if (mtype.equals("samsung")) {
                intent.setClassName("com.samsung.android.sm_cn", "com.samsung.android.sm.ui.ram.AutoRunActivity");
                ResolveInfo resolveInfo = pckMan.resolveActivity(intent, 0);
                if (resolveInfo == null) {
                    ComponentName comp = ComponentName.unflattenFromString("com.samsung.android.sm/.app.dashboard.SmartManagerDashBoardActivity");
                    intent.setComponent(comp);
                }
            } else if (mtype.equals("HUAWEI")) {//华为
                // Three-step chain: the first two candidates are probed, and the third is set
                // without a probe.
                intent.setClassName("com.huawei.systemmanager", "com.huawei.systemmanager.appcontrol.activity.StartupAppControlActivity");
                ResolveInfo resolveInfo = pckMan.resolveActivity(intent, 0);
                if (resolveInfo == null) {
                    ComponentName comp = ComponentName.unflattenFromString("com.huawei.systemmanager/.startupmgr.ui.StartupNormalAppListActivity");
                    intent.setComponent(comp);
                    resolveInfo = pckMan.resolveActivity(intent, 0);
                    if (resolveInfo == null) intent.setClassName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity");
                }
            } else if (mtype.equals("vivo")) {
                // The last fallback in this chain is set without being probed, so a miss there
                // surfaces at startActivity.
                ComponentName comp = ComponentName.unflattenFromString("com.vivo.permissionmanager/.activity.PurviewTabActivity");
                intent.setComponent(comp);
                ResolveInfo resolveInfo = pckMan.resolveActivity(intent, 0);
                if (resolveInfo == null) {
                    comp = ComponentName.unflattenFromString("com.iqoo.secure/.safeguard.PurviewTabActivity");
                    intent.setComponent(comp);
                    ResolveInfo resolvei = pckMan.resolveActivity(intent, 0);
                    if (resolvei == null) {
                        comp = ComponentName.unflattenFromString("com.iqoo.secure/.ui.phoneoptimize.AddWhiteListActivity");
                        intent.setComponent(comp);
                    }
                }
            } else if (mtype.equals("Meizu")) { //魅族
                ComponentName comp = ComponentName.unflattenFromString("com.meizu.safe/.permission.SmartBGActivity");
                intent.setComponent(comp);
                ResolveInfo resolveInfo = pckMan.resolveActivity(intent, 0);
                if (resolveInfo == null) {
                    comp = ComponentName.unflattenFromString("com.meizu.safe/.permission.PermissionMainActivity");
                    intent.setComponent(comp);
                }
            } else if (mtype.equals("OPPO")) {//OPPO
                ComponentName comp = ComponentName.unflattenFromString("com.oppo.safe/.permission.startup.StartupAppListActivity");
                intent.setComponent(comp);
                ResolveInfo resolveInfo = pckMan.resolveActivity(intent, 0);
                if (resolveInfo == null) {
                    comp = ComponentName.unflattenFromString("com.coloros.safecenter/.startupapp.StartupAppListActivity");
                    intent.setComponent(comp);
                }
            } else if (mtype.equals("ulong") || mtype.equals("QiKU")) {//360
                intent.setClassName("com.yulong.android.coolsafe",".ui.activity.autorun.AutoRunListActivity");
                ResolveInfo resolveInfo = pckMan.resolveActivity(intent, 0);
                if (resolveInfo == null) {
                    ComponentName comp = ComponentName.unflattenFromString("com.yulong.android.coolsafe/.ui.activity.memclean.MemoryCleanSettingActivity");
                    intent.setComponent(comp);
                }
            } else if (mtype.equals("Meitu")) {//美图
                // Single candidate with no probe and no fallback inside this branch.
                ComponentName comp = ComponentName.unflattenFromString("com.meitu.mobile.security.autorun/.AutorunActivity");
                intent.setComponent(comp);
            } else {
                // Default: the standard application-details settings screen, pointed at this
                // package by a "package:" URI from Uri.fromParts.
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                intent.setData(uri);
            }
            // Only the final intent is launched. An unprobed or still-unresolved component shows
            // up here as an exception.
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception falls back to the app details settings screen, so the user still lands
            // somewhere.
            SystemUtils.jumpAppDetailSettings(context);
        }
    }
}
