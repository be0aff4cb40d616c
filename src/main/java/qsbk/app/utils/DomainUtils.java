/*
 * Works out a configuration URL and fetches domain settings from it. refreshDomain first tries to
 * decode a URL from a custom statistics property: URL-safe Base64 decoding, then AES decryption
 * with the fixed key and IV. If that yields nothing, it uses the URL cached in the private
 * "__domain__" preferences, or else the default set through setDefaultUrl. It then requests that
 * URL asynchronously. On success, the "domain" object is applied and saved through Constants and
 * the URL is cached. Decode errors and request failures are reported as statistics events.
 */
package qsbk.app.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.qiniu.android.utils.UrlSafeBase64;
import com.cytatro.statsdk.StatSDK;
import com.tencent.stat.StatConfig;

import org.json.JSONObject;

import qsbk.app.Constants;
import qsbk.app.common.http.SimpleCallBack;
import qsbk.app.common.http.SimpleHttpTask;
import qsbk.app.core.utils.AESCipherUtils;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.LogUtils;

/**
 * domain 工具
 */

public class DomainUtils {

    private static final String TAG = "iknow_qb";

    private static String DEFAULT_URL = "";

    private static final String AES_KEY = "AES_KEY_16_BYTES";
    private static final String IV = "IV_16_BYTES_HERE";
    private static final String FILE = "__domain__";

    /**
     * The value takes effect only if this is called before refreshDomain, and it is used only when
     * no URL is cached yet.
     */
    public static void setDefaultUrl(String defaultUrl){
        DEFAULT_URL = defaultUrl;
    }

    public static void refreshDomain() {
        SharedPreferences sp = AppUtils.getInstance().getAppContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sp.edit();
        final String cacheUrl = sp.getString("domain_conf", DEFAULT_URL);
        String _url = "";

        LogUtils.e(TAG, "decode cache url " + cacheUrl);

        try {
            String key = StatConfig.getCustomProperty("key_qb");
            StatSDK.onEvent(AppUtils.getInstance().getAppContext(),
                    "mta_domain_conf_qb",
                    key, "", "", "");
            Log.e(TAG, "decode key "+key);
            // An empty or missing property skips decoding, which leaves _url empty so that the
            // cached or default URL is used.
            if(!TextUtils.isEmpty(key)){
                byte url[] = UrlSafeBase64.decode(key);
                _url = new String(AESCipherUtils.decrypt(AES_KEY.getBytes(), url, IV));
                LogUtils.e(TAG, "decode url "+_url);
            }
        } catch (Throwable th) {
            Log.e(TAG, "decode error " + th);
            StatSDK.onEvent(AppUtils.getInstance().getAppContext(),
                    "mta_domain_conf_error_qb",
                    th.getMessage(), "", "", "");
        }


        // A decoded URL takes precedence over the cache. For example, an empty property with
        // nothing cached falls back to DEFAULT_URL.
        if(TextUtils.isEmpty(_url)){
            _url = cacheUrl;
        }

        // If neither a decoded URL nor a cached or default URL exists, no request is made.
        if(TextUtils.isEmpty(_url)){
            LogUtils.e(TAG, "no url in config");
            return;
        }

        final String finalUrl = _url;

        new SimpleHttpTask(finalUrl, new SimpleCallBack() {
            @Override
            public void onSuccess(JSONObject json) {
                JSONObject domain = json.optJSONObject("domain");
                updateAndSaveDomain(domain);
                // The URL is written only when it differs from the cached one. A refresh that
                // falls back to the cache or the default therefore never rewrites the preference.
                if(!TextUtils.equals(finalUrl, cacheUrl)){
                    editor.putString("domain_conf", finalUrl).apply();
                }
            }

            @Override
            public void onFailure(int statusCode, String error) {
                StatSDK.onEvent(AppUtils.getInstance().getAppContext(),
                        "mta_domain_conf_error_qb",
                        statusCode + "", error, "", "");
            }
        }).execute();
    }

    private static void updateAndSaveDomain(JSONObject domain) {
        // A response without a "domain" object leaves the current domain configuration unchanged.
        if (domain != null) {
            Constants.initDomainFromJson(domain);
            Constants.saveDomainConfig();
        }
    }
}
