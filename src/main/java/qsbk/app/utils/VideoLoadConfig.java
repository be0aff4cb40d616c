package qsbk.app.utils;

import android.content.Context;

/**
 * When list videos start by themselves, and whether they play with sound. The mode is a saved
 * setting: 0 on wifi only (default), 1 on any network, 2 never.
 */
public class VideoLoadConfig {

    public static final int MODE_WIFI_ONLY = 0;
    public static final int MODE_ALWAYS = 1;
    public static final int MODE_NEVER = 2;

    private static final String KEY_MODE = "video_load_mode";
    private static final String KEY_SOUNDS = "list_video_sounds";
    private static final String[] NAMES = {"wifi", "always", "never"};

    /** Set when the user chose to keep playing on mobile data after a network switch. */
    public static boolean needAutoPlay = false;
    /** Set when the network has just changed from wifi to mobile data. */
    public static boolean isChangeTo4GRightNow = false;

    private static int getMode() {
        int mode = SharePreferenceUtils.getSharePreferencesIntValue(KEY_MODE);
        return mode >= MODE_WIFI_ONLY && mode <= MODE_NEVER ? mode : MODE_WIFI_ONLY;
    }

    public static String getName() {
        return NAMES[getMode()];
    }

    public static boolean isAutoPlay(Context context) {
        switch (getMode()) {
            case MODE_ALWAYS:
                return HttpUtils.isNetworkConnected(context);
            case MODE_NEVER:
                return false;
            default:
                return HttpUtils.isWifi(context) || (needAutoPlay && HttpUtils.isNetworkConnected(context));
        }
    }

    public static boolean isListVideoSoundsEnable() {
        return SharePreferenceUtils.getSharePreferencesBoolValue(KEY_SOUNDS);
    }

    public static void setListVideoSoundsEnable(boolean enable) {
        SharePreferenceUtils.setSharePreferencesValue(KEY_SOUNDS, enable);
    }
}
