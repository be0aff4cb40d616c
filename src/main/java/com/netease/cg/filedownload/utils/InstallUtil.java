/*
 * Starts other apps through intents: the system installer for a downloaded APK and an installed
 * app's launcher activity. It also checks whether a package is installed and collapses the
 * notification shade through a reflective call. Both methods that start an activity add
 * FLAG_ACTIVITY_NEW_TASK, so a non-activity context can be passed.
 */
package com.netease.cg.filedownload.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.netease.cg.center.sdk.NCGCenter;
import com.netease.cg.center.sdk.utils.NCGLog;

import java.io.File;

public class InstallUtil {

    public static void installApk(Context context, File apkFile) {
        if (apkFile == null || !apkFile.isFile()) {
            NCGLog.d("installApk: no file " + apkFile);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            String authority = NCGCenter.get().getConfig().getFileProviderAuthority();
            uri = FileProvider.getUriForFile(context, authority, apkFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apkFile);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    /** Collapses the notification shade through the hidden StatusBarManager API; does nothing where it is missing. */
    public static void collapseStatusBar(Context context) {
        try {
            Object statusBar = context.getSystemService("statusbar");
            if (statusBar != null) {
                statusBar.getClass().getMethod("collapsePanels").invoke(statusBar);
            }
        } catch (Exception e) {
            NCGLog.e("collapseStatusBar", e);
        }
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            // Flag 0 asks for no extra package details. A NameNotFoundException is read as "not
            // installed".
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void openApp(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        // A null intent means the package is missing or has no launcher activity, and nothing is
        // started.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            NCGLog.d("openApp: no launcher activity in " + packageName);
            return;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
