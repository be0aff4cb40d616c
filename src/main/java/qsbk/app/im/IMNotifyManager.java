/*
 * Keeps eleven notification and privacy switches in shared preferences, each behind a getter and
 * setter pair. Reads default to on, except silent mode and the user-centre privacy switch, which
 * default to off. A setter called with changed set to true also raises a dirty flag;
 * saveSettingToCloud uploads every switch as 1 or 0 only while that flag is up and lowers it when
 * the server answers successfully, while getSettingFromCloud writes the server's values back
 * without raising the flag. A lazily created instance handles taps on message pushes, and build
 * assembles a notification.
 */
package qsbk.app.im;

import android.content.Context;

import org.json.JSONObject;

import java.util.HashMap;

import qsbk.app.Constants;
import qsbk.app.QsbkApp;
import qsbk.app.common.http.SimpleCallBack;
import qsbk.app.common.http.SimpleHttpTask;
import qsbk.app.utils.SharePreferenceUtils;

/**
 * The user's notification and privacy switches. They are kept on the device and, for a logged-in
 * user, copied to and from the server's settings.
 */
public class IMNotifyManager {
    /**
     * Each name is both the preference key on the device and the parameter name in the server
     * upload and download.
     */
    private static final String SOUND = "notify_sound";
    private static final String VIBRATE = "notify_vibrate";
    private static final String SHOW_DETAIL = "notify_show_detail";
    private static final String SILENT_MODE = "notify_silent_mode";
    private static final String QIUSHI = "notify_qiushi";
    private static final String QIUYOU_CIRCLE = "notify_qiuyou_circle";
    private static final String JOIN_GROUP = "notify_join_group";
    private static final String NEW_FANS = "notify_new_fans";
    private static final String NEW_MSG = "notify_new_msg";
    private static final String QIUSHI_SMILE = "notify_qiushi_smile";
    private static final String INVIS_USER_CENTER = "privacy_invis_user_center";
    /**
     * Dirty flag; it is not in KEYS, so it is never uploaded or overwritten by server values.
     */
    private static final String CHANGED = "notify_setting_changed";

    /**
     * Only the switches listed here are sent by saveSettingToCloud and taken from
     * getSettingFromCloud.
     */
    private static final String[] KEYS = {SOUND, VIBRATE, SHOW_DETAIL, SILENT_MODE, QIUSHI, QIUYOU_CIRCLE, JOIN_GROUP,
            NEW_FANS, NEW_MSG, QIUSHI_SMILE, INVIS_USER_CENTER};

    /**
     * On for every switch except silent mode and the user-centre privacy switch; for example
     * defaultOf(SOUND) is true and defaultOf(SILENT_MODE) is false.
     */
    private static boolean defaultOf(String key) {
        return !SILENT_MODE.equals(key) && !INVIS_USER_CENTER.equals(key);
    }

    private static boolean get(String key) {
        return SharePreferenceUtils.getSharePreferencesBoolValue(key, defaultOf(key));
    }

    /**
     * @param changed whether the new value still has to reach the server (saveSettingToCloud)
     */
    private static void set(String key, boolean value, boolean changed) {
        // Writing false for changed never lowers a raised flag; only a successful upload does.
        SharePreferenceUtils.setSharePreferencesValue(key, value);
        if (changed) {
            SharePreferenceUtils.setSharePreferencesValue(CHANGED, true);
        }
    }

    /**
     * Each getter and setter pair below maps to one key; pass changed as false when applying a
     * value that already matches the server.
     */
    public static boolean isNewMsgSound(Context context) {
        return get(SOUND);
    }

    public static void canNewMsgSound(Context context, boolean can, boolean changed) {
        set(SOUND, can, changed);
    }

    public static boolean isNewMsgVibrate(Context context) {
        return get(VIBRATE);
    }

    public static void canNewMsgVibrate(Context context, boolean can, boolean changed) {
        set(VIBRATE, can, changed);
    }

    public static boolean isNewMsgShowDetail(Context context) {
        return get(SHOW_DETAIL);
    }

    public static void canNewMsgShowDetail(Context context, boolean can, boolean changed) {
        set(SHOW_DETAIL, can, changed);
    }

    public static boolean isSilentMode(Context context) {
        return get(SILENT_MODE);
    }

    public static void canSilentMode(Context context, boolean can, boolean changed) {
        set(SILENT_MODE, can, changed);
    }

    public static boolean isShowQiushiNotification(Context context) {
        return get(QIUSHI);
    }

    public static void canShowQiushiNotification(Context context, boolean can, boolean changed) {
        set(QIUSHI, can, changed);
    }

    public static boolean isShowQiuyouCircleNotificaiton(Context context) {
        return get(QIUYOU_CIRCLE);
    }

    public static void canShowQiuyouCircleNotification(Context context, boolean can, boolean changed) {
        set(QIUYOU_CIRCLE, can, changed);
    }

    public static boolean isShowJoinGroupNotificaiton(Context context) {
        return get(JOIN_GROUP);
    }

    public static void canShowJoinGroupNotification(Context context, boolean can, boolean changed) {
        set(JOIN_GROUP, can, changed);
    }

    public static boolean isNewFansNotify(Context context) {
        return get(NEW_FANS);
    }

    public static void canNewFansNotify(Context context, boolean can, boolean changed) {
        set(NEW_FANS, can, changed);
    }

    public static boolean isShowNewMsgNotificaiton(Context context) {
        return get(NEW_MSG);
    }

    public static void canShowNewMsgNotification(Context context, boolean can, boolean changed) {
        set(NEW_MSG, can, changed);
    }

    public static boolean isQiushiSmileNotify(Context context) {
        return get(QIUSHI_SMILE);
    }

    public static void canShowQiushiSmile(Context context, boolean can, boolean changed) {
        set(QIUSHI_SMILE, can, changed);
    }

    public static boolean isInvisUserCenter(Context context) {
        return get(INVIS_USER_CENTER);
    }

    public static void canInvisUserCenter(Context context, boolean can, boolean changed) {
        set(INVIS_USER_CENTER, can, changed);
    }

    private static IMNotifyManager sInstance;

    /**
     * Synchronized so that two threads calling at once cannot create two instances.
     */
    public static synchronized IMNotifyManager instance() {
        if (sInstance == null) {
            sInstance = new IMNotifyManager();
        }
        return sInstance;
    }

    /**
     * A tapped message push opens the message tab.
     */
    public void onPushNotify(JSONObject json, Context context) {
        // The push JSON is not read; every tap opens the message tab.
        qsbk.app.activity.MainActivity.launch(context, qsbk.app.activity.MainActivity.TAB_MESSAGE, 0);
    }

    public static android.app.Notification build(Context context, String title, String content, android.app.PendingIntent intent,
            android.graphics.Bitmap largeIcon, int smallIcon, boolean sound, boolean vibrate, String ticker) {
        // When no ticker is given, the title is used as the ticker text.
        return qsbk.app.utils.NotificationUtil.createNotification(context, qsbk.app.utils.NotificationUtil.CHANNEL_DEFAULT,
                title, content, smallIcon, largeIcon, ticker == null ? title : ticker, intent, sound, vibrate);
    }

    /**
     * Sends the switches to the server if one changed since the last upload.
     */
    public static void saveSettingToCloud() {
        // Does nothing when logged out or when no switch has changed since the last successful
        // upload.
        if (!QsbkApp.isUserLogin() || !SharePreferenceUtils.getSharePreferencesBoolValue(CHANGED, false)) {
            return;
        }
        HashMap<String, Object> params = new HashMap<>();
        for (String key : KEYS) {
            // Every switch is sent, not only the changed ones, as 1 for on and 0 for off.
            params.put(key, get(key) ? 1 : 0);
        }
        SimpleHttpTask task = new SimpleHttpTask(SimpleHttpTask.METHOD_POST, Constants.USER_SETTINGS_UPDATE, new SimpleCallBack() {
            @Override
            public void onSuccess(JSONObject response) {
                // The flag is lowered only on success; after a failure it stays up, so the next
                // call sends the switches again.
                SharePreferenceUtils.setSharePreferencesValue(CHANGED, false);
            }

            @Override
            public void onFailure(int code, String msg) {
            }
        });
        task.setMapParams(params);
        task.execute();
    }

    /**
     * Takes the logged-in user's switches from the server; those it does not answer stay as they are.
     */
    public static void getSettingFromCloud() {
        // Logged-out users have no server settings to read.
        if (!QsbkApp.isUserLogin()) {
            return;
        }
        new SimpleHttpTask(Constants.USER_SETTINGS, new SimpleCallBack() {
            @Override
            public void onSuccess(JSONObject response) {
                // A response without a settings object leaves every switch as it is.
                JSONObject settings = response.optJSONObject("settings");
                if (settings == null) {
                    return;
                }
                for (String key : KEYS) {
                    // Only keys the server answers are written; a value of 1 turns a switch on,
                    // any other number turns it off, and changed is false so this does not trigger
                    // an upload.
                    if (settings.has(key)) {
                        set(key, settings.optInt(key) == 1, false);
                    }
                }
            }

            @Override
            public void onFailure(int code, String msg) {
            }
        }).execute();
    }
}
