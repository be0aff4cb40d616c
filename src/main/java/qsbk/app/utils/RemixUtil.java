/*
 * Tries three outcomes in order: launch the installed package, install an already cached
 * remix.apk, or download the installer to that path and install it when the download finishes.
 * Download start and progress events are ignored.
 */
package qsbk.app.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.io.File;

/**
 * Opens the Remix app when it is installed; otherwise downloads its installer and starts it.
 */
public class RemixUtil {

    public static final String REMIX_PACKAGE = "qsbk.app.remix";

    public static void downloadOrIntallOrOpenRemix(final Activity activity, String url) {
        // A non-null launch intent means the package is installed, so no download is attempted.
        Intent launch = activity.getPackageManager().getLaunchIntentForPackage(REMIX_PACKAGE);
        if (launch != null) {
            activity.startActivity(launch);
            return;
        }
        final File apk = new File(FileUtils.getExternalCacheDir(activity), "remix.apk");
        if (apk.exists()) {
            FileUtils.installApk(activity, apk);
            return;
        }
        ToastAndDialog.makeNeutralToast(activity, "开始下载", Toast.LENGTH_SHORT).show();
        // Download results are posted to this main-looper Handler before they show a toast or
        // start an install.
        final Handler handler = new Handler(Looper.getMainLooper());
        UpdateHelper.getInstance().download(url, apk, new UpdateHelper.DownloadListener() {
            @Override
            public void onStart(String url) {
            }

            @Override
            public void onProgress(String url, long current, long max) {
            }

            @Override
            public void onFinished(String url, String md5) {
                // The install runs with the application context, while the failure toast below
                // uses the activity itself.
                handler.post(() -> FileUtils.installApk(activity.getApplicationContext(), apk));
            }

            @Override
            public void onFailure(String url, Throwable throwable) {
                handler.post(() -> ToastAndDialog.makeNegativeToast(activity, "下载失败，请稍后再试", Toast.LENGTH_SHORT).show());
            }
        });
    }
}
