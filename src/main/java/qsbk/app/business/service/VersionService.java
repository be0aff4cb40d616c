/*
 * Shows a download progress notification that tracks the shared static QsbkApp.loading_process,
 * polling it every 500 ms, and stops the service once the value passes 99. onCreate gets the
 * notification manager, creates the "download" channel on Android 8.0 and later, then runs the
 * first polling step. Each step redraws only when progress has risen. The notification and its
 * RemoteViews are built once and reused.
 */
package qsbk.app.business.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.growingio.android.sdk.autoburry.VdsAgent;

import qsbk.app.QsbkApp;
import qsbk.app.R;

public class VersionService extends Service {
    private NotificationManager notificationMrg;
    /**
     * Last progress value seen by the handler; starting at 0 means a progress of 0 is never drawn.
     */
    private int old_process = 0;
    /**
     * True only until the first handler step finishes, so the first drawn update plays sound and
     * vibrates.
     */
    private boolean isFirstStart = false;

    private Notification notification = null;
    private RemoteViews contentView = null;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * 功能:最先执行的方法是onCreate
     **/
    @Override
    public void onCreate() {
        super.onCreate();
        isFirstStart = true;

        notificationMrg = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);


        //兼容8.0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("download", "下载", NotificationManager.IMPORTANCE_LOW);
            notificationMrg.createNotificationChannel(channel);
        }
        // Calling handleMessage directly runs the first step at once on the calling thread; later
        // steps arrive through sendMessageDelayed.
        mHandler.handleMessage(new Message());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 功能:在接收到进度通知的时候触发此方法
     *
     * @param curPosition
     */
    private void displayNotificationMessage(int curPosition) {

        int maxPosition = 100;

        if (contentView == null) {
            contentView = new RemoteViews(getPackageName(), R.layout.notification_version);
            contentView.setTextViewText(R.id.n_title, "示例应用");
            contentView.setTextColor(R.id.n_title, getResources().getColor(R.color.primaryText));
            contentView.setTextViewText(R.id.n_text, curPosition + "% ");
            contentView.setProgressBar(R.id.n_progress, maxPosition, curPosition, true);
        }
        if (notification == null) {
            Intent intent = new Intent(this, getClass());
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            VdsAgent.onPendingIntentGetActivityShortBefore(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            VdsAgent.onPendingIntentGetActivityShortAfter(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT, contentIntent);

            notification = new NotificationCompat.Builder(this, "download")
                    .setSmallIcon(R.drawable.notification_icon)
                    .setAutoCancel(true)
                    .setContent(contentView)
                    .setContentIntent(contentIntent)
                    .build();
        }
        notification.contentView.setTextViewText(R.id.n_text, curPosition + "%");
        notification.contentView.setProgressBar(R.id.n_progress, 100, curPosition, false);
        // These bits are OR-ed into the reused notification and never cleared, so once set they
        // stay on for every later notify.
        if (isFirstStart || QsbkApp.loading_process > 97) {
            notification.defaults |= Notification.DEFAULT_SOUND;
            notification.defaults |= Notification.DEFAULT_VIBRATE;
        }
        notification.flags |= Notification.FLAG_ONGOING_EVENT;// 在顶部常驻不可以取消

        // Id 0 matches the cancel(0) in the handler, so finishing removes this same notification.
        notificationMrg.notify(0, notification);
        VdsAgent.onNotify(notificationMrg, 0, notification);
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // A value of 100 cancels the notification and stops the service, and no further
            // message is posted, so the loop ends.
            if (QsbkApp.loading_process > 99) {
                notificationMrg.cancel(0);
                stopSelf();
                return;
            }
            // If progress stays at, say, 40 on two steps, the redraw is skipped but polling
            // continues.
            if (QsbkApp.loading_process > old_process)
                displayNotificationMessage(QsbkApp.loading_process);
            old_process = QsbkApp.loading_process;
            isFirstStart = false;
            mHandler.sendMessageDelayed(mHandler.obtainMessage(), 500);
        }
    };
}
