/*
 * Shows one download's progress as a system notification with a custom RemoteViews layout: game
 * name, a 0 to 100 progress bar, a percent label, and a size or status line. The first start call
 * creates the Notification and fixes its id from the URL hash. Later update, pause, error and
 * complete calls rebuild the content view, point the click PendingIntent at NCGGameDownloadService
 * with the current DownloadInfo, and post again under the same id. Those four do nothing before
 * start has created the notification, and they are ignored after cancel.
 */
package com.netease.cg.filedownload.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.netease.cg.center.sdk.NCGCenter;
import com.netease.cg.center.sdk.utils.NCGLog;
import com.netease.cg.filedownload.NCGGameDownloadService;
import com.netease.cg.filedownload.model.DownloadInfo;
import com.netease.cloudgame.filedownload.R;

public final class NCGNotificationProgressBar implements NCGProgressNotifiable {

    public static final String TAG = "NCGNotificationProgressBar";
    /**
     * Progress is read as a percentage on this scale; an update that reaches it switches to the
     * completion view.
     */
    private static final int PROGRESS_MAX = 100;
    /**
     * Channel every notification is posted on; the constructor creates it on Android O and later.
     */
    private static String channelId = "primary_notification_channel";

    /**
     * Set from the URL hash on the first start. It is also the PendingIntent request code, so each
     * download keeps its own intent.
     */
    private int mNotificationId = -1;

    private Notification mNotification = null;

    private NotificationManager mNotificationManager;

    /**
     * Time of the last accepted update, used to limit updates to one per 2000 ms.
     */
    private long lastUpdateNotificationTime = 0;

    /**
     * Set by cancel and checked by the state methods; volatile, so a cancel made on one thread is
     * seen by calls on another.
     */
    private volatile boolean cancelled = false;

    public NCGNotificationProgressBar() {
        mNotificationManager = (NotificationManager) NCGCenter.get().getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26, so older systems skip creating one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            addNotificationChannel();
        }
    }

    private void addNotificationChannel() {
        CharSequence name = "quanquan notification";
        // Low importance, with sound and vibration off, so the frequent re-posts stay quiet.
        NotificationChannel notificationChannel = new NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_LOW);
        notificationChannel.setSound(null,null);
        notificationChannel.enableLights(false);
        notificationChannel.setLightColor(Color.BLUE);
        notificationChannel.enableVibration(false);
        mNotificationManager.createNotificationChannel(notificationChannel);
    }

    private RemoteViews newRemoteViews(DownloadInfo downloadInfo) {
        return newRemoteViews(downloadInfo, false);
    }

    /**
     * The percent label shows the raw float, e.g. 42.5 gives "42.5%", while the bar gets
     * Math.round, so 43. A paused view shows the pause string instead of the size line.
     */
    private RemoteViews newRemoteViews(DownloadInfo downloadInfo, boolean isPause) {
        float value = downloadInfo.getProgress();
        NCGLog.d("newRemoteViews value : " + value + ", isPause : " + isPause);
        Context context = NCGCenter.get().getContext();
        String packageName = context.getPackageName();
        RemoteViews mRemoteViews = new RemoteViews(packageName, R.layout.notification_downloader_progress_bar);
        mRemoteViews.setTextViewText(R.id.notification_text, downloadInfo.getGameName());
        mRemoteViews.setProgressBar(R.id.notification_progress, PROGRESS_MAX, Math.round(value), false);
        mRemoteViews.setTextViewText(R.id.notification_text_progress, value + "%");
        String text;
        if (isPause) {
            text = context.getString(R.string.gamecenter_notification_bar_pause);
        } else {
            String sizeStr = getDownloadSizeString(downloadInfo, true);
            text = TextUtils.isEmpty(sizeStr) ? "" : String.format(context.getString(R.string.gamecenter_notification_bar_downloading), sizeStr);
        }
        mRemoteViews.setTextViewText(R.id.notification_text_progress_tip, text);
        return mRemoteViews;
    }


    /**
     * Converts bytes to MiB with two decimals in the default locale: 31457280 of 52428800 bytes
     * gives "30.00MB/50.00MB" when fileSize is true and "30.00MB" when it is false.
     */
    public String getDownloadSizeString(DownloadInfo downloadInfo, boolean fileSize) {
        float sizeMb = downloadInfo.getDownloadSize() * 1f / (1024 * 1024);
        float fileMb = downloadInfo.getFileSize() * 1f / (1024 * 1024);
        return fileSize ? String.format("%.2fMB/%.2fMB", sizeMb, fileMb) : String.format("%.2fMB", sizeMb);
    }

    /**
     * update pend intent. let click event handled by NCGGameDownloadService.
     */
    private void switchPendingIntent(DownloadInfo downloadInfo) {
        // FLAG_UPDATE_CURRENT with the notification id as the request code keeps one PendingIntent
        // per download and replaces its extras, so a tap delivers the latest DownloadInfo to the
        // service.
        Context context = NCGCenter.get().getContext();
        Intent intent = new Intent(context, NCGGameDownloadService.class);
        intent.putExtra("downloadInfo", downloadInfo);
        VdsAgent.onPendingIntentGetServiceBefore(context, mNotificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent mPendingIntent = PendingIntent.getService(context, mNotificationId,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        VdsAgent.onPendingIntentGetServiceAfter(context, mNotificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT, mPendingIntent);
        // Must run after contentView is replaced, because each new RemoteViews starts without a
        // click handler.
        mNotification.contentView.setOnClickPendingIntent(R.id.notification_panel, mPendingIntent);
        mNotification.contentIntent = mPendingIntent;
    }

    @Override
    public void notifyNotificationStart(DownloadInfo downloadInfo) {
        if (mNotification == null) {
            // The same URL gives the same id, so a download started again reuses its notification
            // slot.
            mNotificationId = Math.abs(downloadInfo.getUrl().hashCode());
            Context context = NCGCenter.get().getContext();
            mNotification = new NotificationCompat.Builder(context, channelId)
                    .setPriority(Notification.PRIORITY_LOW)
                    .build();
            mNotification.icon = android.R.drawable.stat_sys_download;
        }

        // Start follows the current pause flag, so a download that starts paused shows the pause
        // text.
        mNotification.contentView = newRemoteViews(downloadInfo, downloadInfo.isDownloadPause());
        switchPendingIntent(downloadInfo);
        mNotificationManager.notify(mNotificationId, mNotification);
        VdsAgent.onNotify(mNotificationManager, mNotificationId, mNotification);
    }

    @Override
    public void notifyNotificationUpdate(DownloadInfo downloadInfo) {
        if (cancelled) {
            return;
        }

        // Calls within 2000 ms of the last accepted one are dropped; e.g. calls at 0, 800 and 2100
        // ms post only at 0 and 2100. The timestamp is stored before the null check, so a call
        // that finds no notification still opens a new window.
        if (System.currentTimeMillis() - lastUpdateNotificationTime < 2000) {
            // update progress every 2 seconds.
            return;
        }

        lastUpdateNotificationTime = System.currentTimeMillis();

        if (mNotification == null) {
            return;
        }

        // Progress of 100 or more is handed to notifyNotificationComplete instead of drawing a
        // full bar.
        if (downloadInfo.getProgress() >= PROGRESS_MAX) {
            notifyNotificationComplete(downloadInfo);
            return;
        }

        mNotification.contentView = newRemoteViews(downloadInfo, downloadInfo.isDownloadPause());
        switchPendingIntent(downloadInfo);

        mNotificationManager.notify(mNotificationId, mNotification);
        VdsAgent.onNotify(mNotificationManager, mNotificationId, mNotification);
    }

    @Override
    public void notifyNotificationError(DownloadInfo downloadInfo) {
        if (cancelled) {
            return;
        }

        Context context = NCGCenter.get().getContext();
        if (mNotification == null) {
            return;
        }
        // Builds the paused-style view, then replaces the tip with the failure text and clears the
        // percent label. The warning icon is set, and auto-cancel lets a tap dismiss the
        // notification.
        mNotification.contentView = newRemoteViews(downloadInfo, true);
        switchPendingIntent(downloadInfo);
        mNotification.contentView.setTextViewText(R.id.notification_text_progress_tip, context.getString(R.string.gamecenter_notification_bar_fail));
        mNotification.contentView.setTextViewText(R.id.notification_text_progress, "");
        mNotification.icon = android.R.drawable.stat_sys_warning;
        mNotification.flags = Notification.FLAG_AUTO_CANCEL;
        mNotificationManager.notify(mNotificationId, mNotification);
        VdsAgent.onNotify(mNotificationManager, mNotificationId, mNotification);
    }

    @Override
    public void notifyNotificationPause(DownloadInfo downloadInfo) {
        if (cancelled) {
            return;
        }

        if (mNotification == null) {
            return;
        }
        mNotification.contentView = newRemoteViews(downloadInfo, downloadInfo.isDownloadPause());
        switchPendingIntent(downloadInfo);
        mNotificationManager.notify(mNotificationId, mNotification);
        VdsAgent.onNotify(mNotificationManager, mNotificationId, mNotification);
    }

    @Override
    public void notifyNotificationComplete(DownloadInfo downloadInfo) {
        if (cancelled) {
            return;
        }
        Context context = NCGCenter.get().getContext();
        Intent intent = new Intent(context, NCGGameDownloadService.class);
        intent.putExtra("downloadInfo", downloadInfo);
        // Same id, intent target and flags as in switchPendingIntent, so both refer to the same
        // PendingIntent.
        VdsAgent.onPendingIntentGetServiceBefore(context, mNotificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent mPendingIntent = PendingIntent.getService(context, mNotificationId,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        VdsAgent.onPendingIntentGetServiceAfter(context, mNotificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT, mPendingIntent);
        if (mPendingIntent == null) {
            return;
        }
        if (mNotification == null) {
            return;
        }
        mNotification.contentView = newRemoteViews(downloadInfo);
        switchPendingIntent(downloadInfo);
        mNotification.contentView.setTextViewText(R.id.notification_text_progress_tip, context.getString(R.string.gamecenter_notification_bar_install));
        mNotification.icon = android.R.drawable.stat_sys_download_done;
        mNotification.contentIntent = mPendingIntent;
        // OR keeps any existing flags and adds auto-cancel, so tapping the install prompt removes
        // the notification.
        mNotification.flags = mNotification.flags | Notification.FLAG_AUTO_CANCEL;
        mNotificationManager.notify(mNotificationId, mNotification);
        VdsAgent.onNotify(mNotificationManager, mNotificationId, mNotification);
    }

    @Override
    public void notifyNotificationCancel() {
        // Without a created notification there is nothing to cancel and the flag stays false;
        // otherwise the flag blocks later state calls and the posted notification is removed.
        if (mNotification == null) {
            return;
        }
        cancelled = true;
        mNotificationManager.cancel(mNotificationId);
    }
}
