/*
 * Answers Weibo-sharing questions: whether the Weibo app is installed, which stored access token
 * to use, and the display label for a share channel. Token lookup first tries AccessTokenKeeper,
 * then falls back to a string saved in shared preferences.
 */
package qsbk.app.business.share.weibo;

import android.content.pm.PackageManager;
import android.text.TextUtils;

import qsbk.app.QsbkApp;
import qsbk.app.business.share.utils.ShareCommonHelper;
import qsbk.app.me.settings.account.AccessTokenKeeper;
import qsbk.app.thirdparty.ThirdOauth2AccessToken;
import qsbk.app.utils.SharePreferenceUtils;

public final class WeiboShareHelper {

    /**
     * 判断是否安装微博
     */
    public static boolean isWeiboInstall() {
        PackageManager packageManager = QsbkApp.getInstance().getPackageManager();
        if (packageManager == null) {
            return false;
        }
        try {
            // The lookup throws NameNotFoundException when the package is absent, so reaching the
            // next line means it is installed.
            packageManager.getPackageInfo("com.sina.weibo", PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }

    }

    public static String getWeiboAccessTokenKey() {
        ThirdOauth2AccessToken weiboAccessToken = getWeiboAccessToken();
        if (weiboAccessToken != null) {
            return weiboAccessToken.getToken();
        }
        return null;
    }

    public static ThirdOauth2AccessToken getWeiboAccessToken() {
        ThirdOauth2AccessToken token = AccessTokenKeeper.readAccessToken(QsbkApp.getInstance());
        // Only a type 1 token is accepted here; any other type falls through to the preference
        // value.
        if (token != null && token.getType() == 1) {
            return token;
        }
        String mSinaAccessToken = SharePreferenceUtils.getSharePreferencesValue(ShareCommonHelper
                .getSinaAccessToken());
        if (!TextUtils.isEmpty(mSinaAccessToken)) {
            String token1 = null;
            long expires = 0;
            // The value is split as token, then a segment whose text after "=" is the expiry, e.g.
            // "abc&expires=3600" gives token "abc" and expiry 3600.
            String[] sinaSplitval = mSinaAccessToken.split("&");
            if (sinaSplitval.length > 0) {
                token1 = sinaSplitval[0];
                expires = Long.valueOf(sinaSplitval[1].split("=")[1]);
            }
            ThirdOauth2AccessToken accessToken = new ThirdOauth2AccessToken();
            accessToken.setToken(token1);
            accessToken.setExpiresTime(expires);
            return accessToken;
        }
        return null;
    }

    public static String getWeiboTarget(int shareChannel) {
        String target = "";
        // Only channel 1 has a label; every other channel yields an empty string.
        if (shareChannel == 1) {
            target = "新浪微博";
        }

        return target;
    }
}
