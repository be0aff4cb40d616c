/*
 * Static entry points for permission work. The with(...) overloads each wrap the given target in a
 * new QsbkPermissionRequest, where the request is built and started. The other methods check state
 * without prompting the user: a plain grant test through AndPermission, a test on a result list,
 * an SDK level test, and an audio check. The audio check records briefly into a temp file and then
 * confirms both the runtime grant and its AppOps mode through checkPermissionStandarder. Nothing
 * here keeps state.
 */
package qsbk.app.common.permissions;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Process;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import java.io.File;
import java.util.List;

import qsbk.app.utils.permissions.AndPermission;
import qsbk.app.utils.permissions.checker.ManufacturerSupportUtil;

/**
 * 权限管理类
 */
public final class QsbkPermission {

    public static final String TAG = "qsbk.permission";

    private QsbkPermission() {
    }

    /**
     * Overloads are chosen by declared type at compile time. The request resolves the runtime type
     * only later, so an application Context is accepted here and fails only when the request is
     * started.
     */
    public static QsbkPermissionRequest with(final Context mContext) {
        return new QsbkPermissionRequest(mContext);
    }

    public static QsbkPermissionRequest with(final Activity activity) {
        return new QsbkPermissionRequest(activity);
    }

    public static QsbkPermissionRequest with(final FragmentActivity fragmentActivity) {
        return new QsbkPermissionRequest(fragmentActivity);
    }

    public static QsbkPermissionRequest with(final Fragment fragment) {
        return new QsbkPermissionRequest(fragment);
    }

    @Deprecated
    public static QsbkPermissionRequest with(final android.app.Fragment fragment) {
        return new QsbkPermissionRequest(fragment);
    }

    /**
     * 检测是否拥有权限
     */
    public static boolean hasPermission(Context context, String... permissions) {
        return AndPermission.hasPermissions(context, permissions);
    }

    public static boolean onlyReadPhoneState(List<String> data) {
        // True only for a list of exactly one entry equal to READ_PHONE_STATE. For example,
        // [READ_PHONE_STATE, CAMERA] gives false, as do null and empty lists.
        if (data != null && data.size() == 1) {
            return TextUtils.equals(data.get(0), Manifest.permission.READ_PHONE_STATE);
        }
        return false;
    }

    /**
     * 是否是Android Q以上版本
     */
    public static boolean isLeastQ() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return true;
        }
        return false;
    }

    /**
     * 通过开启录音机来做录音权限检测，部分机型还需检查录音文件是否真正写入
     */
    public static boolean hasRecorderPermissionWhenUseRecorder(Context ctx) {
        // Starts true, so on devices where the file test is skipped a successful start leaves the
        // decision to checkPermissionStandarder.
        boolean canRecord = true;
        MediaRecorder recorder = new MediaRecorder();
        File file = null;
        try {
            file = File.createTempFile("permission", "test");
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(file.getAbsolutePath());
            recorder.prepare();
            recorder.start();
            // When isAndroidM() is false, the written-file test runs only for the manufacturers
            // checked through ManufacturerSupportUtil; when it is true, the test runs on every
            // device. A missing or zero-length file right after start() means nothing was
            // captured.
            if (!ManufacturerSupportUtil.isAndroidM()) {
                if (ManufacturerSupportUtil.isHUAWEI() || ManufacturerSupportUtil.isOPPO() || ManufacturerSupportUtil.isVIVO() || ManufacturerSupportUtil.isXIAOMI() || ManufacturerSupportUtil.isNubia()) {
                    Thread.currentThread().getName();
                    canRecord = (file == null || (!file.exists()) || (file.length() <= 0)) ? false : true;
                }
            } else if (file == null || (!file.exists()) || (file.length() <= 0)) {
                canRecord = false;
            }
        } catch (Throwable e) {
            // Any failure while setting up or starting the recorder counts as denied. If the
            // device reports no microphone feature, the failure is put down to missing hardware
            // and this step passes.
            canRecord = !existMicrophone(ctx);
        } finally {
            // stop() and release() are guarded separately because stop() can throw when recording
            // never started, and release() must still run; the temp file is deleted in every case.
            try {
                recorder.stop();
            } catch (Exception e) {
            }
            try {
                recorder.release();
            } catch (Exception e) {
            }
            if (file != null && file.exists()) {
                file.delete();
            }
        }
        // A successful recording still needs the RECORD_AUDIO grant and an open AppOps mode to
        // count.
        return canRecord && checkPermissionStandarder(ctx, Manifest.permission.RECORD_AUDIO);
    }

    /**
     * 校验特定权限特性
     *
     * @return false 没权限；true 有权限
     */
    public static boolean checkPermissionStandarder(Context mContext, String permission) {
        // Below Android 6.0 there is no runtime grant to check, so every permission is reported as
        // held.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        // 校验它对应的权限操作，是否被打开
        boolean result = false;
        if (mContext.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED) {
            // A permission with no matching AppOps operation counts as not granted, even though
            // checkPermission succeeded.
            String op = AppOpsManager.permissionToOp(permission);
            if (TextUtils.isEmpty(op)) {
                result = false;
            } else {
                AppOpsManager appOpsManager = (AppOpsManager) mContext.getSystemService(Context.APP_OPS_SERVICE);
                int mode = appOpsManager.checkOpNoThrow(op, Process.myUid(), mContext.getPackageName());
                // MODE_FOREGROUND also counts as allowed. MODE_IGNORED, MODE_ERRORED or
                // MODE_DEFAULT all yield false, even with the manifest grant in place.
                result = (mode == AppOpsManager.MODE_ALLOWED) || (mode == AppOpsManager.MODE_FOREGROUND);
            }
        }
        return result;
    }

    private static boolean existMicrophone(Context ctx) {
        return ctx.getPackageManager().hasSystemFeature(PackageManager.FEATURE_MICROPHONE);
    }
}
