/*
 * Refreshes the server domains the app uses at runtime. refreshDomain prefers a config URL
 * decrypted from the "key" custom property in StatConfig, and falls back to the cached preference
 * or the default. It fetches that URL and passes the returned "domain" object to updateDomain.
 * updateDomain replaces the api, live, pay, static and extension domains in UrlConstants and
 * whitelists them in OkHttpDns. Each outcome is reported as a StatSDK event.
 */
package qsbk.app.live.utils;

import android.text.TextUtils;
import android.util.Log;

import com.qiniu.android.utils.UrlSafeBase64;
import com.cytatro.statsdk.StatSDK;
import com.tencent.stat.StatConfig;

import org.json.JSONObject;

import qsbk.app.core.net.Callback;
import qsbk.app.core.net.NetRequest;
import qsbk.app.core.net.UrlConstants;
import qsbk.app.core.net.okhttp.OkHttpDns;
import qsbk.app.core.utils.AESCipherUtils;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.LogUtils;
import qsbk.app.core.utils.PreferenceUtils;

public class DomainUtils {
    private static final String TAG = "iknow";
    /**
     * Not final: setDefaultUrl replaces it, and the new value only matters for later refreshes
     * where no "domain_conf" preference is saved yet.
     */
    private static String DEFAULT_URL = UrlConstants.DOMAIN_CONF;
    private static final String AES_KEY = "AES_KEY_16_BYTES";
    private static final String IV = "IV_PLACEHOLDER16";
    public static void setDefaultUrl(String url) {
        DEFAULT_URL = url;
    }

    public static void refreshDomain() {
        //测试环境下域名不能刷新
        if (UrlConstants.isInTestEnvironment()) {
            return;
        }
        // Cached config URL, or DEFAULT_URL when no preference has been saved.
        String cacheUrl = PreferenceUtils.instance().getString("domain_conf", DEFAULT_URL);
        LogUtils.e(TAG, "decode cache url " + cacheUrl);
        String url = null;
        // Any Throwable from reading, decoding or decrypting leaves url null, so the cached URL is
        // used below.
        try {
            String key = StatConfig.getCustomProperty("key");
            StatSDK.onEvent(AppUtils.getInstance().getAppContext(), "mta_domain_conf", key, String.valueOf(AppUtils.getInstance().getUserInfoProvider().getUserId()), "", "");
            Log.e(TAG, "decode key " + key);
            if (!TextUtils.isEmpty(key)) {
                // The property holds URL-safe Base64 of AES ciphertext. The decrypted bytes become
                // the URL through the platform default charset.
                byte[] cipherText = UrlSafeBase64.decode(key);
                byte[] data = AESCipherUtils.decrypt(AES_KEY.getBytes(), cipherText, IV);
                url = new String(data);
                LogUtils.e(TAG, "decode url " + url);
            }
        } catch (Throwable e) {
            Log.e(TAG, "decode error " + e);
            StatSDK.onEvent(AppUtils.getInstance().getAppContext(), "mta_domain_conf_error", e.getMessage(), String.valueOf(AppUtils.getInstance().getUserInfoProvider().getUserId()), "", "");
        }
        if(TextUtils.isEmpty(url)) {
            url = cacheUrl;
        }
        if (!TextUtils.isEmpty(url)) {
            final String finalNewUrl = url;
            // The request goes to the URL as rewritten by NetRequest.convertParams, using the salt
            // NetRequest picks for this URL's subdomain.
            String convertedUrl = NetRequest.convertParams(url, null, 0, NetRequest.getSaltBySubdomain(url));
            // The tag appends the current time, so each refresh call carries its own request tag.
            NetRequest.getInstance().get(convertedUrl, new Callback() {
                @Override
                public void onSuccess(JSONObject object) {
                    updateDomain(object.optJSONObject("domain"));
                    // The URL is saved only after a successful response, and only when it differs
                    // from the cached one. A decrypted URL that fails is therefore never cached.
                    if (!TextUtils.equals(finalNewUrl, cacheUrl)) {
                        PreferenceUtils.instance().putString("domain_conf", finalNewUrl);
                    }
                }

                @Override
                public void onFailed(int code, String error) {
                    StatSDK.onEvent(AppUtils.getInstance().getAppContext(), "mta_domain_conf_failed", code + ":" + error, String.valueOf(AppUtils.getInstance().getUserInfoProvider().getUserId()), "", "");
                }
            }, "domain_conf_" + System.currentTimeMillis(), true);
        }
    }

    /**
     * A null object changes nothing. Each of the four fixed keys is applied only when non-empty,
     * so missing keys keep their current domains, while all four current values are whitelisted
     * either way.
     */
    private static void updateDomain(JSONObject domain) {
        if (domain != null) {
            String api = domain.optString("api");
            if (!TextUtils.isEmpty(api)) {
                UrlConstants.setApiDomain(addProtocolIfNeed(api));
            }
            String live = domain.optString("live");
            if (!TextUtils.isEmpty(live)) {
                UrlConstants.setLiveDomain(addProtocolIfNeed(live));
            }

            String pay = domain.optString("pay");
            if(!TextUtils.isEmpty(pay)){
                UrlConstants.setPayDomain(addProtocolIfNeed(pay));
            }

            String staticD = domain.optString("static");
            if(!TextUtils.isEmpty(staticD)){
                UrlConstants.setStaticDomain(addProtocolIfNeed(staticD));
            }

            OkHttpDns.addDomainWhite(UrlConstants.getApiDomain());
            OkHttpDns.addDomainWhite(UrlConstants.getLiveDomain());
            OkHttpDns.addDomainWhite(UrlConstants.getPayDomain());
            OkHttpDns.addDomainWhite(UrlConstants.getStaticDomain());

            // An extension key may carry a prefix up to its first underscore, and the lookup uses
            // the rest: key "a_chat" looks up "chat". A key with no underscore, or one only at
            // index 0, is looked up whole. The new value is stored under the full key, without
            // addProtocolIfNeed.
            for (String key : UrlConstants.getExtensionDomain().keySet()) {
                int index = key.indexOf("_");
                String realKey = key;
                if(index > 0){
                    realKey = key.substring(index+1);
                }
                String newDomain = domain.optString(realKey);
                if (!TextUtils.isEmpty(newDomain)) {
                    UrlConstants.setExtensionDomainCache(key, newDomain);
                    OkHttpDns.addDomainWhite(newDomain);
                }
            }
        }
    }

    private static String addProtocolIfNeed(String url){
        return UrlConstants.isValidUrl(url) || url.startsWith("wss://") ? url : "https://"+url; // 防止出现两个"https://" 或者本身有了"wss://"
    }
}
