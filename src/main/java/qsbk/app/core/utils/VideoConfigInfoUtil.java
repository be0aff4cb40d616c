package qsbk.app.core.utils;

import qsbk.app.core.net.UrlConstants;

/**
 * The config of the 1v1 video part: its gifts and their animations.
 */
public class VideoConfigInfoUtil extends ConfigInfoUtil {
    public static final String VIDEO_CONFIG_URL = UrlConstants.LIVE_DOMAIN + "/adventure/config";

    private static final VideoConfigInfoUtil sInstance = new VideoConfigInfoUtil();

    public static VideoConfigInfoUtil instance() {
        return sInstance;
    }

    private VideoConfigInfoUtil() {
        super("video_config", VIDEO_CONFIG_URL);
    }
}
