/*
 * Holds a third-party OAuth2 token (access token, refresh token, expiry, provider type) and
 * answers whether it can still be used. Instances come from a Weibo SDK token, from a token string
 * with a lifetime in seconds, or from a JSON string. The JSON form reads the keys "access_token",
 * "expires_in", "refresh_token" and "type".
 */
package qsbk.app.thirdparty;

import android.text.TextUtils;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

import org.json.JSONException;
import org.json.JSONObject;

public class ThirdOauth2AccessToken {
    public static final int WEIBO = 1;
    public static final int QQ = 2;

    private String mAccessToken = "";
    private String mRefreshToken = "";
    /**
     * Absolute expiry in epoch milliseconds. The value 0 means no expiry; isSessionValid treats it
     * as never expired.
     */
    private long mExpiresTime = 0;
    /**
     * Matches WEIBO or QQ when set. The string constructors leave it at 0 unless the JSON supplies
     * "type".
     */
    private int mType;

    public ThirdOauth2AccessToken(Oauth2AccessToken token) {
        // No refresh token is copied from the SDK token, so mRefreshToken stays empty.
        mType = WEIBO;
        mAccessToken = token.getToken();
        mExpiresTime = token.getExpiresTime();
    }

    public ThirdOauth2AccessToken() {

    }

    public ThirdOauth2AccessToken(String accessToken, String expiresInSecond) {
        mAccessToken = accessToken;
        // Turns a lifetime into an absolute time. For "7200" the expiry is now plus 7,200,000 ms.
        // A non-numeric string throws NumberFormatException.
        mExpiresTime = System.currentTimeMillis() + Long.parseLong(expiresInSecond) * 1000;
    }

    public ThirdOauth2AccessToken(String jsonString) {
        // A null string, or one with no '{', leaves all fields at their defaults: an empty token,
        // which is never valid.
        if (jsonString == null || jsonString.indexOf("{") < 0)
            return;
        try {
            JSONObject obj = new JSONObject(jsonString);
            // optString and optInt return "" or 0 for absent keys. A missing "type" therefore
            // leaves the type at 0.
            setToken(obj.optString("access_token"));
            setExpiresIn(obj.optString("expires_in"));
            setRefreshToken(obj.optString("refresh_token"));
            setType(obj.optInt("type"));
        } catch (JSONException e) {
            // Only JSONException is caught. A non-numeric "expires_in" throws
            // NumberFormatException from setExpiresIn, which escapes the constructor.
            e.printStackTrace();
        }
    }

    public boolean isSessionValid() {
        // A token is valid only when it is non-empty and either has no expiry (0) or expires after
        // the current time.
        return (!TextUtils.isEmpty(mAccessToken) && (mExpiresTime == 0 || (System.currentTimeMillis() < mExpiresTime)));
    }

    public String getToken() {
        return this.mAccessToken;
    }

    public void setToken(String token) {
        this.mAccessToken = token;
    }

    public String getRefreshToken() {
        return this.mRefreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.mRefreshToken = refreshToken;
    }

    public long getExpiresTime() {
        return this.mExpiresTime;
    }

    public void setExpiresTime(long time) {
        this.mExpiresTime = time;
    }

    public void setExpiresIn(String time) {
        // Null, empty or "0" leaves the expiry unchanged, so an absent "expires_in" keeps the
        // token non-expiring.
        if (!TextUtils.isEmpty(time) && !time.equals("0")) {
            setExpiresTime(System.currentTimeMillis() + Long.parseLong(time) * 1000);
        }
    }

    public int getType() {
        return this.mType;
    }

    public void setType(int type) {
        this.mType = type;
    }
}
