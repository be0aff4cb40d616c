package qsbk.app.business.push;

import java.util.UUID;

import qsbk.app.utils.SharePreferenceUtils;

/**
 * The device's push token. With no push SDK in this build, the token is one made on the device
 * the first time it is asked for, and kept.
 */
public class PushMessageManager {

    private static final String KEY_PUSH_TOKEN = "push_token";

    public static String getDevicePushToken() {
        String token = SharePreferenceUtils.getSharePreferencesValue(KEY_PUSH_TOKEN);
        if (token.isEmpty()) {
            token = UUID.randomUUID().toString();
            SharePreferenceUtils.setSharePreferencesValue(KEY_PUSH_TOKEN, token);
        }
        return token;
    }
}
