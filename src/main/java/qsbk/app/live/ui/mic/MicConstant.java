/*
 * Agora app settings and default beauty-filter parameters for mic-connect video.
 */
package qsbk.app.live.ui.mic;

import io.agora.rtc.video.BeautyOptions;

public class MicConstant {
    public static final String APP_ID = "YOUR_AGORA_APP_ID";
    public static final String PREF_PROPERTY_UID = "pOCXx_uid";
    /**
     * These two flags are not final, so they can be changed at runtime.
     */
    public static boolean DUAL_STREAM_MODE = false;
    public static boolean PRP_ENABLED = false;
    // contrast, lightness, smoothness, redness
    public static final BeautyOptions BEAUTY_OPTIONS = new BeautyOptions(1, 0.7f, 0.5f, 0.1f);
    public static final float BEAUTY_EFFECT_DEFAULT_LIGHTNESS = 0.7f; // [0,1], 0 -- 原图，1 -- 超白

    public static final float BEAUTY_EFFECT_DEFAULT_SMOOTHNESS = 0.5f; // [0,1], 0 -- 原图，1 -- 全磨皮
    public static final float BEAUTY_EFFECT_DEFAULT_REDNESS = 0.1f;
    public static final int BEAUTY_EFFECT_DEFAULT_CONTRAST = 1;
}
