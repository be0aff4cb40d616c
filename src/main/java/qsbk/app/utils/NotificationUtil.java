/*
 * Builds and posts notifications, making sure the channel a notification names exists on Android O
 * and later. createNotification sets up a channel-based builder on O and later; below O it uses
 * sound and vibration default bits instead. showNotification can log a pushShow statistic and then
 * posts through NotificationManager. Channels created here have no sound. So on O and later
 * showNotification plays the default ringtone and vibrates by itself. Each of these is limited to
 * once per 1.2 s by its own static timestamp.
 */
package qsbk.app.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioAttributes;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;

import com.growingio.android.sdk.autoburry.VdsAgent;

import qsbk.app.QsbkApp;
import qsbk.app.business.push.PushStat;
import qsbk.app.business.push.QBPushMessage;

public class NotificationUtil {
    public static final String CHANNEL_IM = "qsbk_im";
    public static final String CHANNEL_DOWNLOAD = "download";
    /**
     * Id of the fallback channel; getOtherNotificationChannel builds it, and its settings are
     * copied for any channel id other than CHANNEL_IM.
     */
    public static final String CHANNEL_DEFAULT = "qsbk_defalut";


    /**
     * Wall-clock ms of the last vibration and the last sound. NOTIFI_INTERVAL (ms) must pass after
     * each before it can repeat.
     */
    private static long mLastVibrateTime;
    private static long mLastPlaySoundsTime;
    private static final int NOTIFI_INTERVAL = 1200;

    /**
     * Only reorders the sound and vibrate flags; every overload ends in the PushStat variant.
     */
    public static void showNotification(Context context, int id, boolean sound, boolean vibrate, Notification notification) {
        showNotification(context, id, notification, sound, vibrate);
    }

    public static void showNotification(Context context, int id, Notification notification, boolean sound, boolean vibrate) {
        showNotification(context, id, notification, sound, vibrate, null);
    }

    /**
     * A null message posts without a statistic; otherwise the message is wrapped in a PushStat,
     * which supplies the pushShow event parameters.
     */
    public static void showNotification(Context context, int id, Notification notification, QBPushMessage message, boolean sound, boolean vibrate) {
        if (message == null) {
            showNotification(context, id, notification, sound, vibrate, null);
        } else {
            showNotification(context, id, notification, sound, vibrate, new PushStat(message));
        }
    }

    public static void showNotification(Context context, int id, Notification notification, boolean sound, boolean vibrate, PushStat stat) {
        if (stat != null) {
            Statistic.getInstance().onEvent(QsbkApp.getInstance(), "pushShow", stat.toMap());
        }

        // On O and later the channels carry no sound and builder defaults are not set, so sound
        // and vibration are made here. Below O, a notification built by createNotification gets
        // them from its defaults bits.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (sound) {
                playSounds();
            }
            if (vibrate) {
                vibrate();
            }
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(id, notification);
        VdsAgent.onNotify(manager,id,notification);
    }

    public static Notification createNotification(Context context, String channelId, String contentTitle, String contentText,
            int smallIcon, Bitmap largeIcon,
            String tickerText,
            PendingIntent intent, boolean notifiSound, boolean notifiVibrate) {
        NotificationCompat.Builder notificationCompatBuilder;
        // Creates the channel when it is missing, so the system has a channel for this id.
        // notifiSound and notifiVibrate are not read on this branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            validateChannelId(context, channelId);
            notificationCompatBuilder = new NotificationCompat.Builder(context, channelId);
        } else {
            // method for API level 25 and lower
            notificationCompatBuilder = new NotificationCompat.Builder(context, channelId);
            // Starts from every default and clears bits. For example, sound=false and vibrate=true
            // keeps every default bit except DEFAULT_SOUND.
            int defaults = Notification.DEFAULT_ALL;
            if (!notifiSound) {
                defaults &= ~Notification.DEFAULT_SOUND;
            }
            if (!notifiVibrate) {
                defaults &= ~Notification.DEFAULT_VIBRATE;
            }
            notificationCompatBuilder.setDefaults(defaults);
        }

        // These settings apply on every API level; BigTextStyle shows the full contentText when
        // expanded.
        notificationCompatBuilder
                .setAutoCancel(true)
                .setGroupSummary(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setCategory(Notification.CATEGORY_MESSAGE)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(contentText))
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setSmallIcon(smallIcon)
                .setLargeIcon(largeIcon)
                .setContentIntent(intent)
                .setTicker(tickerText)
        ;
        return notificationCompatBuilder.build();
    }

    /**
     * 验证channelId是否合法, 如果不存在该channel则会创建并返回新的channelId
     *
     * @param context   上下文
     * @param channelId channel id
     * @return 已经存在的channel id, 或者新创建的channel ID
     */
    public static String validateChannelId(Context context, String channelId) {
        // Returns null below O, where channels do not exist. An existing channel is never
        // recreated, so later changes to the settings below only take effect where the channel
        // does not exist yet.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager.getNotificationChannel(channelId) == null) {
                notificationManager.createNotificationChannel(createNotificationChannel(channelId));
            }
            return channelId;
        }
        return null;
    }

    /**
     * Called only when the channel is missing; CHANNEL_IM gets its own settings, and every other
     * id gets the fallback settings.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private static NotificationChannel createNotificationChannel(String channelId) {
        if (CHANNEL_IM.equals(channelId)) {
            return getImNotificationChannel();
        }

        // Every id except CHANNEL_IM gets a channel with the settings of the default channel,
        // created under the requested id.
        NotificationChannel other = getOtherNotificationChannel();
        NotificationChannel channel = new NotificationChannel(channelId, other.getName(), other.getImportance());
        channel.setDescription(other.getDescription());
        channel.enableVibration(true);
        channel.setVibrationPattern(null);
        channel.setLockscreenVisibility(other.getLockscreenVisibility());
        // No channel sound, so posting itself is silent on O and later.
        channel.setSound(null, other.getAudioAttributes());
        return channel;

    }

    /**
     * Chat channel: high importance, vibration enabled, no channel sound; only the audio
     * attributes are set. Lockscreen visibility is left unset here, unlike the fallback channel.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public static NotificationChannel getImNotificationChannel() {
        NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_IM, "小纸条", NotificationManager.IMPORTANCE_HIGH);
        notificationChannel.setDescription("小纸条聊天消息");
        notificationChannel.enableVibration(true);
        notificationChannel.setVibrationPattern(null);
        AudioAttributes.Builder builder = new AudioAttributes.Builder();
        builder.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION);
        builder.setUsage(AudioAttributes.USAGE_NOTIFICATION);
        notificationChannel.setSound(null, builder.build());
        return notificationChannel;
    }

    /**
     * Besides supplying the CHANNEL_DEFAULT channel, it lends its name, importance, description,
     * lockscreen visibility and audio attributes to channels made for any other id.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public static NotificationChannel getOtherNotificationChannel() {
        NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_DEFAULT, "其他", NotificationManager.IMPORTANCE_HIGH);
        notificationChannel.setDescription("其他通知消息");
        notificationChannel.enableVibration(true);
        notificationChannel.setVibrationPattern(null);
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        AudioAttributes.Builder builder = new AudioAttributes.Builder();
        builder.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION);
        builder.setUsage(AudioAttributes.USAGE_NOTIFICATION);
        notificationChannel.setSound(null, builder.build());
        return notificationChannel;
    }

    /**
     * Does nothing if 1200 ms or less has passed since the last vibration. Otherwise it vibrates
     * once for 500 ms; -1 is VibrationEffect.DEFAULT_AMPLITUDE.
     */
    public static void vibrate() {
        if (System.currentTimeMillis() - mLastVibrateTime > NOTIFI_INTERVAL) {
            Vibrator vibrator = (Vibrator) QsbkApp.getInstance().getSystemService(Context.VIBRATOR_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(500, -1));
            } else {
                vibrator.vibrate(500);
            }

            mLastVibrateTime = System.currentTimeMillis();
        }

    }

    public static void playSounds() {
        // Same 1200 ms limit as vibrate, with its own timestamp. The time is stored even if the
        // ringtone lookup or play throws, so a failure also blocks retries for that interval.
        if (System.currentTimeMillis() - mLastPlaySoundsTime > NOTIFI_INTERVAL) {
            try {
                Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                Ringtone r = RingtoneManager.getRingtone(QsbkApp.getInstance(), notification);
                r.play();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mLastPlaySoundsTime = System.currentTimeMillis();
        }
    }

}
