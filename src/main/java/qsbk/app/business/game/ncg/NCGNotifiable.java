/*
 * Shows and updates one system notification for a single game download, driven by the download
 * library's progress callbacks. `notifyNotificationStart` builds the `Notification` and its id.
 * Update, error, pause, complete and cancel do nothing until that has happened. Each callback
 * rebuilds the custom `RemoteViews`, re-attaches a `PendingIntent` aimed at the download service
 * and reposts under the same id. It then posts the `DownloadInfo` on the app's Rx bus so open
 * screens can follow the download. Updates are throttled to one every two seconds. Reaching 100%
 * routes to completion, which marks the info downloaded and installs the APK if its package is
 * absent. Cancel sets a flag that silences every later callback except start and cancel.
 */
package qsbk.app.business.game.ncg;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.netease.cg.center.sdk.GlobalInfo;
import com.netease.cg.center.sdk.NCGCenter;
import com.netease.cg.center.sdk.utils.NCGLog;
import com.netease.cg.filedownload.FileDownloadHelper;
import com.netease.cg.filedownload.NCGGameDownloadService;
import com.netease.cg.filedownload.model.DownloadInfo;
import com.netease.cg.filedownload.model.GameDownLoadState;
import com.netease.cg.filedownload.notification.NCGProgressNotifiable;
import com.netease.cg.filedownload.utils.InstallUtil;

import java.io.File;

import qsbk.app.R;
import qsbk.app.common.otto.RxBusUtils;

public class NCGNotifiable implements NCGProgressNotifiable {

    public static final String TAG = "NCGNotificationProgressBar";
    private NotificationManager mNotificationManager;
    private Notification mNotification;
    /**
     * Shared by channel registration and the builder, so notifications land in the channel created
     * in the constructor.
     */
    private static String channelId = "primary_notification_channel";

    /**
     * Progress values are percentages, so 100 fills the bar.
     */
    private static final int PROGRESS_MAX = 100;

    /**
     * Stays -1 until the first start call; it is also the `PendingIntent` request code, so each
     * download URL gets its own intent slot.
     */
    private int mNotificationId = -1;
    /**
     * Time of the last accepted update; used only for the two-second throttle.
     */
    private long lastUpdateNotificationTime = 0L;
    /**
     * `volatile` makes a write from one thread visible to callbacks on any other. Nothing resets
     * it, so this instance stays silent after a cancel.
     */
    private volatile boolean cancelled = false;

    public NCGNotifiable() {
        this.mNotificationManager = (NotificationManager) NCGCenter.get().getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        this.mNotification = null;
        // From Android 8.0, a notification posted to a channel that was never registered is not
        // shown.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            addNotificationChannel();
        }
    }
    @TargetApi(Build.VERSION_CODES.O)
    private void addNotificationChannel(){
        // Low importance with sound, lights and vibration off, so the frequent progress reposts
        // stay silent.
        NotificationChannel notificationChannel = new NotificationChannel(channelId,"third_part", NotificationManager.IMPORTANCE_LOW);
        notificationChannel.setSound(null,null);
        notificationChannel.enableLights(false);
        notificationChannel.enableVibration(false);
        mNotificationManager.createNotificationChannel(notificationChannel);
    }

    /**
     * Non-paused variant; used by completion, whose tip text is overwritten afterwards.
     */
    private RemoteViews newRemoteViews(DownloadInfo downloadInfo) {
        return newRemoteViews(downloadInfo, false);
    }

    /**
     * Builds a fresh view tree on each call rather than mutating the old one. For example,
     * progress 42.6 gives a bar at 43 and the label "42.6%". The tip is the pause text when
     * paused; otherwise it is the downloading template filled with the size string, or empty if
     * that string is empty.
     */
    private RemoteViews newRemoteViews(DownloadInfo downloadInfo, boolean isDownloadPause) {
        float progress = downloadInfo.getProgress();
        NCGLog.d("newRemoteViews value : " + progress + ", isPause : " + isDownloadPause);
        Context context = NCGCenter.get().getContext();
        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.layout_ncg_notification_download);
        rv.setTextViewText(R.id.notification_text, downloadInfo.getGameName());
        rv.setProgressBar(R.id.notification_progress, PROGRESS_MAX, Math.round(progress), false);
        rv.setTextViewText(R.id.notification_text_progress, progress + "%");
        String tip = "";
        if (isDownloadPause) {
            tip = context.getString(R.string.gamecenter_notification_bar_pause);
        } else {
            String size = getDownloadSizeString(downloadInfo, true);
            if (!TextUtils.isEmpty(size)) {
                tip = String.format(context.getString(R.string.gamecenter_notification_bar_downloading), size);
            }
        }
        rv.setTextViewText(R.id.notification_text_progress_tip, tip);

        return rv;
    }
    /**
     * Converts bytes to MiB and truncates through the int casts. For example, 52428800 of
     * 104857600 bytes gives 50 and 100, and 1.9 MiB shows as 1. The total-size form appends a
     * fixed action hint after the sizes.
     */
    public String getDownloadSizeString(DownloadInfo downloadInfo, boolean showTotalSize) {
        float downloadSize = downloadInfo.getDownloadSize() * 1.0f /(1024f * 1024f);
        float fileSize = downloadInfo.getFileSize() * 1.0f /(1024f * 1024f);
        if (showTotalSize) {
            return String.format("%dMB/%dMB 点击暂停", (int)downloadSize,(int)fileSize);
        } else {
            return String.format("%dMB", (int)downloadSize);
        }
    }
    /**
     * `FLAG_UPDATE_CURRENT` with the same request code replaces the extras in the existing pending
     * intent, so a tap always sends the service the latest `DownloadInfo`. It must run after
     * `contentView` is assigned, because it sets the click handler on that view.
     */
    private void switchPendingIntent(DownloadInfo downloadInfo) {
        Context context = NCGCenter.get().getContext();
        Intent intent = new Intent(context, NCGGameDownloadService.class);
        intent.putExtra("downloadInfo", downloadInfo);
        PendingIntent pi = PendingIntent.getService(context, mNotificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        mNotification.contentView.setOnClickPendingIntent(R.id.notification_panel, pi);
        mNotification.contentIntent = pi;
    }

    @Override
    public void notifyNotificationStart(DownloadInfo downloadInfo) {
        if (null == mNotification) {
            // The same URL always yields the same id, so reposting replaces the notification
            // instead of adding another.
            mNotificationId = Math.abs(downloadInfo.getUrl().hashCode());
            Context context = NCGCenter.get().getContext();
            // Built only once; later calls only swap `contentView`, `icon` and `flags` on this
            // object.
            mNotification = new NotificationCompat.Builder(context,channelId).setPriority(Notification.PRIORITY_LOW).build();
            mNotification.icon = android.R.drawable.stat_sys_download;
        }
        // Runs on every start call, including repeated ones, so a resumed download immediately
        // shows its current paused or running state.
        mNotification.contentView = newRemoteViews(downloadInfo, downloadInfo.isDownloadPause());
        switchPendingIntent(downloadInfo);
        mNotificationManager.notify(mNotificationId, mNotification);
        RxBusUtils.post(RxBusUtils.Tag.BUS_EVENT_NCG_DOWNLOAD_UPDATE,downloadInfo);
    }

    @Override
    public void notifyNotificationUpdate(DownloadInfo downloadInfo) {

        // Drops calls closer than 2000 ms to the last accepted one, including one that reaches
        // 100%. The timestamp is refreshed before the null check, so a call made before start
        // still consumes the window.
        if (cancelled || System.currentTimeMillis() - lastUpdateNotificationTime < 2000) {
            return;
        }
        lastUpdateNotificationTime = System.currentTimeMillis();
        if (mNotification != null) {
            // Full progress hands off to completion, which also starts the install.
            if (downloadInfo.getProgress() >= 100) {
                notifyNotificationComplete(downloadInfo);
                return;

            }
            mNotification.contentView = newRemoteViews(downloadInfo, downloadInfo.isDownloadPause());
            switchPendingIntent(downloadInfo);
            mNotificationManager.notify(mNotificationId, mNotification);
            RxBusUtils.post(RxBusUtils.Tag.BUS_EVENT_NCG_DOWNLOAD_UPDATE,downloadInfo);
        }
    }

    @Override
    public void notifyNotificationError(DownloadInfo downloadInfo) {
        if (cancelled) {
            return;
        }
        Context context = NCGCenter.get().getContext();
        if (mNotification != null) {
            // Uses the paused layout so the size tip is not computed, then overwrites the tip with
            // the failure text and blanks the percent label.
            mNotification.contentView = newRemoteViews(downloadInfo, true);
            switchPendingIntent(downloadInfo);
            mNotification.contentView.setTextViewText(R.id.notification_text_progress_tip, context.getString(R.string.gamecenter_notification_bar_fail));
            mNotification.contentView.setTextViewText(R.id.notification_text_progress, "");
            mNotification.icon = android.R.drawable.stat_sys_warning;
            // Plain assignment leaves auto-cancel as the only flag, so tapping the failed
            // notification dismisses it.
            mNotification.flags = Notification.FLAG_AUTO_CANCEL;
            mNotificationManager.notify(mNotificationId, mNotification);
            RxBusUtils.post(RxBusUtils.Tag.BUS_EVENT_NCG_DOWNLOAD_UPDATE,downloadInfo);
        }
    }

    @Override
    public void notifyNotificationPause(DownloadInfo downloadInfo) {
        if (cancelled) {
            return;
        }
        if (mNotification != null) {
            mNotification.contentView = newRemoteViews(downloadInfo, downloadInfo.isDownloadPause());
            switchPendingIntent(downloadInfo);
            mNotificationManager.notify(mNotificationId, mNotification);
            RxBusUtils.post(RxBusUtils.Tag.BUS_EVENT_NCG_DOWNLOAD_UPDATE,downloadInfo);
        }
    }

    @Override
    public void notifyNotificationComplete(DownloadInfo downloadInfo) {
        if (cancelled) {
            return;
        }
        Context context = NCGCenter.get().getContext();
        // Set before the info is put into the intent, so the service receives the downloaded
        // state.
        downloadInfo.setDownLoadState(GameDownLoadState.DOWNLOADED);
        Intent intent = new Intent(context, NCGGameDownloadService.class);
        intent.putExtra("downloadInfo", downloadInfo);
        // The `null` check on `pi` gates the whole completion block, including the install step.
        PendingIntent pi = PendingIntent.getService(context, mNotificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        if (pi != null && mNotification != null) {
            mNotification.contentView = newRemoteViews(downloadInfo);
            switchPendingIntent(downloadInfo);
            // Replaces the size tip that the non-paused layout just filled in.
            mNotification.contentView.setTextViewText(R.id.notification_text_progress_tip, context.getString(R.string.gamecenter_notification_bar_install));
            mNotification.icon = android.R.drawable.stat_sys_download_done;
            mNotification.contentIntent = pi;
            // Adds auto-cancel while keeping any flags already set.
            mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
            mNotificationManager.notify(mNotificationId, mNotification);
            RxBusUtils.post(RxBusUtils.Tag.BUS_EVENT_NCG_DOWNLOAD_UPDATE,downloadInfo);
            //判断是否装过，装过则不装了
            if (!InstallUtil.isAppInstalled(GlobalInfo.getApp(),downloadInfo.getGameInfo().getPackageName())) {
                // The APK path is derived from the game info, so it must match where the download
                // library wrote the file.
                File apkFile = new File(FileDownloadHelper.getDestFilePath(downloadInfo.getGameInfo()));
                InstallUtil.installApk(GlobalInfo.getApp(), apkFile);
            }

        }
    }

    @Override
    public void notifyNotificationCancel() {
        if (mNotification != null) {
            // Set only once a notification exists, so a cancel before start leaves later callbacks
            // active.
            cancelled = true;
            mNotificationManager.cancel(mNotificationId);
        }
    }


}
