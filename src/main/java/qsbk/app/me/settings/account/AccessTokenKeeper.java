/*
 * A ThirdOauth2AccessToken is saved and restored through a private preferences file, one key for
 * each of its four fields. keepAccessToken overwrites all four keys at once; readAccessToken
 * builds a new token and fills every field, taking the preference defaults for keys never written.
 * Both methods accept a null context without throwing: saving does nothing and reading returns a
 * freshly constructed token.
 */
package qsbk.app.me.settings.account;

import android.content.Context;
import android.content.SharedPreferences;

import qsbk.app.thirdparty.ThirdOauth2AccessToken;

/**
 * Keeps the third-party (Weibo/QQ) access token in the app's preferences.
 */
public class AccessTokenKeeper {
    private static final String PREFERENCES_NAME = "third_party_token";
    private static final String KEY_TOKEN = "access_token";
    private static final String KEY_REFRESH_TOKEN = "refresh_token";
    private static final String KEY_EXPIRES_TIME = "expires_time";
    private static final String KEY_TYPE = "type";

    public static void keepAccessToken(Context context, ThirdOauth2AccessToken token) {
        // A null context or token saves nothing and leaves any earlier token in place.
        if (context == null || token == null) {
            return;
        }
        // apply() writes to disk in the background; a readAccessToken call right after already
        // sees the new values.
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
                .putString(KEY_TOKEN, token.getToken())
                .putString(KEY_REFRESH_TOKEN, token.getRefreshToken())
                .putLong(KEY_EXPIRES_TIME, token.getExpiresTime())
                .putInt(KEY_TYPE, token.getType())
                .apply();
    }

    /**
     * The kept token; an empty one (not valid) when none is kept.
     */
    public static ThirdOauth2AccessToken readAccessToken(Context context) {
        ThirdOauth2AccessToken token = new ThirdOauth2AccessToken();
        // Without a context, the token is returned with only the values its constructor sets.
        if (context == null) {
            return token;
        }
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        token.setToken(pref.getString(KEY_TOKEN, ""));
        token.setRefreshToken(pref.getString(KEY_REFRESH_TOKEN, ""));
        // An expiry time of 0 and a type of 0 are what a token never saved comes back with.
        token.setExpiresTime(pref.getLong(KEY_EXPIRES_TIME, 0));
        token.setType(pref.getInt(KEY_TYPE, 0));
        return token;
    }

}
