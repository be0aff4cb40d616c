package qsbk.app.core.model;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;

import java.io.Serializable;

import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.PreferenceUtils;

/**
 * The signed-in user and token as login returns them, kept in the preferences.
 */
public class LoginData implements Serializable {
    private static final String KEY = "login_data";

    public User user;
    public String token;

    public static LoginData getLoginData() {
        String json = PreferenceUtils.instance().getString(KEY, null);
        return TextUtils.isEmpty(json) ? null : AppUtils.fromJson(json, new TypeToken<LoginData>() {
        });
    }

    public static void saveLoginData(LoginData data) {
        if (data == null) {
            PreferenceUtils.instance().removeKey(KEY);
        } else {
            PreferenceUtils.instance().putString(KEY, AppUtils.toJson(data));
        }
    }

    /**
     * Replaces the user of the stored login data, keeping its token.
     */
    public static void updateLoginData(User user) {
        LoginData data = getLoginData();
        if (data == null) {
            data = new LoginData();
        }
        data.user = user;
        saveLoginData(data);
    }
}
