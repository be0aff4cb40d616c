/*
 * Builds signed GET or form POST requests, sends them asynchronously through the shared OkHttp
 * client and reports the outcome on the main thread. request() resolves the url, signs the
 * callback's params into the query or the form body, adds the default headers and then the
 * callback's, and enqueues the call. Tagged calls are kept in mCalls so a later request under the
 * same tag, or cancel(), can stop them. Once a callback is given, an invalid url, a network, http,
 * api or parse error, or a success all end in onFinished; a cancelled call gets only onFinished.
 */
package qsbk.app.core.net;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import qsbk.app.core.net.okhttp.OkHttpNetwork;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.LogUtils;
import qsbk.app.core.utils.Md5Utils;

/**
 * Http requests to the back end over OkHttp. Every url goes through {@link UrlConstants#resolve}.
 * The answers are json objects; a non-zero "err" is reported through onFailed.
 */
public class NetRequest {
    private static final String TAG = NetRequest.class.getSimpleName();

    public static final int ERROR_NETWORK = -1;
    public static final int ERROR_PARSE = -2;
    public static final int ERROR_HTTP = -3;

    // signing salts; the real values are not part of the source
    public static final String API_SALT = "API_SALT_PLACEHOLDER";
    public static final String LIVE_SALT = "LIVE_SALT_PLACEHOLDER";
    public static final String PAY_SALT = "PAY_SALT_PLACEHOLDER";

    /**
     * volatile plus the second null check inside the lock make getInstance create a single
     * instance even when threads race.
     */
    private static volatile NetRequest sInstance;

    /**
     * Bound to the main looper, so results are posted to the main thread whichever OkHttp thread
     * finished the call.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Running calls keyed by tag; a concurrent map because calls are added on the caller's thread
     * and removed on OkHttp threads. Only one call per tag is held.
     */
    private final Map<String, Call> mCalls = new ConcurrentHashMap<>();

    public static NetRequest getInstance() {
        if (sInstance == null) {
            synchronized (NetRequest.class) {
                if (sInstance == null) {
                    sInstance = new NetRequest();
                }
            }
        }
        return sInstance;
    }

    public void get(String url, NetworkCallback callback) {
        request(false, url, callback, null, false);
    }

    public void get(String url, NetworkCallback callback, String tag) {
        request(false, url, callback, tag, false);
    }

    /**
     * @param cancelPrevious whether a request still running under the same tag is cancelled first
     */
    public void get(String url, NetworkCallback callback, String tag, boolean cancelPrevious) {
        request(false, url, callback, tag, cancelPrevious);
    }

    public void post(String url, NetworkCallback callback) {
        request(true, url, callback, null, false);
    }

    public void post(String url, NetworkCallback callback, String tag) {
        request(true, url, callback, tag, false);
    }

    public void post(String url, NetworkCallback callback, String tag, boolean cancelPrevious) {
        request(true, url, callback, tag, cancelPrevious);
    }

    public void cancel(String tag) {
        // Removes the entry before cancelling; a null tag or a tag with no running call does
        // nothing.
        Call call = tag != null ? mCalls.remove(tag) : null;
        if (call != null) {
            call.cancel();
        }
    }

    private void request(boolean post, String url, final NetworkCallback callback, final String tag, boolean cancelPrevious) {
        // Without a callback, nothing is sent, because the params come from the callback and there
        // is nowhere to report.
        if (callback == null) {
            return;
        }
        // Runs before the url is checked, so even an invalid url gets onPreExecute followed by
        // onFailed and onFinished.
        callback.onPreExecute();
        Map<String, String> params = callback.getParams();
        String realUrl = UrlConstants.resolve(url);
        HttpUrl httpUrl = realUrl != null ? HttpUrl.parse(realUrl) : null;
        // A url that resolves to null, or that OkHttp cannot parse, is reported as ERROR_NETWORK
        // rather than as a separate code.
        if (httpUrl == null) {
            deliverFailure(callback, ERROR_NETWORK, "invalid url: " + url);
            return;
        }
        // The salt follows the resolved host, so the same params signed for the live domain and
        // for the api domain give different signatures.
        String salt = getSaltBySubdomain(realUrl);
        Request.Builder builder = new Request.Builder();
        if (post) {
            FormBody.Builder body = new FormBody.Builder();
            // POST params go signed into a form body with ts set to now; the url is used as
            // resolved, without signed query params.
            for (Map.Entry<String, String> entry : sign(params, salt, 0).entrySet()) {
                body.add(entry.getKey(), entry.getValue());
            }
            builder.url(httpUrl).post(body.build());
        } else {
            // GET merges the params into the url's existing query and signs the whole set.
            builder.url(convertParams(realUrl, params, 0, salt));
        }
        // Default headers go first and the callback's second; builder.header() replaces a
        // same-named value, so a callback header wins over a default.
        addHeaders(builder, getDefaultWebHeaders(true));
        addHeaders(builder, callback.getHeaders());

        // Cancelling before the new call is registered makes cancel() hit the earlier call and not
        // this one.
        if (tag != null && cancelPrevious) {
            cancel(tag);
        }
        final Call call = OkHttpNetwork.getOkHttpClient().newCall(builder.build());
        // Without cancelPrevious, put() just replaces the entry; the earlier call keeps running
        // but can no longer be cancelled by tag.
        if (tag != null) {
            mCalls.put(tag, call);
        }
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                // finish() drops the tag entry only while it still maps to this call, so a newer
                // request under the same tag stays registered.
                finish(tag, c);
                // A cancelled call is not reported as a failure.
                if (!c.isCanceled()) {
                    LogUtils.e(TAG, "request failed " + c.request().url() + " " + e);
                    deliverFailure(callback, ERROR_NETWORK, e.getMessage());
                } else {
                    // a cancelled request only ends
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFinished();
                        }
                    });
                }
            }

            @Override
            public void onResponse(Call c, Response response) {
                finish(tag, c);
                // The body is read into a string and the response is closed in every case. A read
                // error leaves body null, which then fails to parse.
                String body = null;
                try {
                    ResponseBody responseBody = response.body();
                    body = responseBody != null ? responseBody.string() : null;
                } catch (IOException e) {
                    LogUtils.e(TAG, "read body failed " + e);
                } finally {
                    response.close();
                }
                // A non-2xx status is reported as ERROR_HTTP before any parsing, even when the
                // body holds json.
                if (!response.isSuccessful()) {
                    deliverFailure(callback, ERROR_HTTP, "http " + response.code());
                    return;
                }
                try {
                    // An empty or missing body makes JSONObject throw, which ends in ERROR_PARSE.
                    final JSONObject json = new JSONObject(body == null ? "" : body);
                    // A missing err counts as 0, meaning success. Any other value, e.g. err 20,
                    // becomes the onFailed code, with err_msg as the message, or msg when err_msg
                    // is absent.
                    final int err = json.optInt("err", 0);
                    if (err != 0) {
                        String msg = json.optString("err_msg", json.optString("msg"));
                        deliverFailure(callback, err, msg);
                        return;
                    }
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // onFinished follows onSuccess even when onSuccess throws.
                            try {
                                callback.onSuccess(json);
                            } finally {
                                callback.onFinished();
                            }
                        }
                    });
                } catch (JSONException e) {
                    deliverFailure(callback, ERROR_PARSE, e.getMessage());
                }
            }
        });
    }

    private void finish(String tag, Call call) {
        if (tag != null) {
            // Two-argument remove drops the entry only when it still maps to this call.
            mCalls.remove(tag, call);
        }
    }

    private void deliverFailure(final NetworkCallback callback, final int code, final String msg) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    callback.onFailed(code, msg);
                } finally {
                    callback.onFinished();
                }
            }
        });
    }

    private static void addHeaders(Request.Builder builder, Map<String, String> headers) {
        if (headers == null) {
            return;
        }
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            // Entries with a null name or value are skipped instead of being passed to the
            // builder.
            if (entry.getKey() != null && entry.getValue() != null) {
                builder.header(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * Appends the params, the common ones and their signature to the url's query.
     *
     * @param timestamp seconds to sign with, 0 for now
     */
    public static String convertParams(String url, Map<String, String> params, long timestamp, String salt) {
        // An empty url is returned unchanged and unsigned.
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        Uri uri = Uri.parse(url);
        Map<String, String> all = new HashMap<>();
        // Query params already on the url are merged with the given ones, and the given param wins
        // on a clash: ?page=1 with page=2 gives page=2.
        for (String name : uri.getQueryParameterNames()) {
            all.put(name, uri.getQueryParameter(name));
        }
        if (params != null) {
            all.putAll(params);
        }
        // The query is rebuilt from the signed map, so params come out in name order with ts and
        // sign included.
        Uri.Builder builder = uri.buildUpon().clearQuery();
        for (Map.Entry<String, String> entry : sign(all, salt, timestamp).entrySet()) {
            builder.appendQueryParameter(entry.getKey(), entry.getValue());
        }
        return builder.build().toString();
    }

    /**
     * Copies the non-null params into name order and sets ts, then adds sign as the MD5 of each
     * name=value& pair in that order followed by the salt. Example: a=1 and b=2 at ts 100 sign the
     * text a=1&b=2&ts=100& plus the salt.
     */
    private static Map<String, String> sign(Map<String, String> params, String salt, long timestamp) {
        TreeMap<String, String> sorted = new TreeMap<>();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    sorted.put(entry.getKey(), entry.getValue());
                }
            }
        }
        // An incoming sign is dropped so it is not itself signed, and an incoming ts is
        // overwritten on the next line.
        sorted.remove("sign");
        // A timestamp of 0 or less means the current time in seconds.
        sorted.put("ts", String.valueOf(timestamp > 0 ? timestamp : System.currentTimeMillis() / 1000));
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : sorted.entrySet()) {
            text.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
        }
        // A null salt signs with nothing appended.
        text.append(salt != null ? salt : "");
        sorted.put("sign", Md5Utils.encryptMD5(text.toString()));
        return sorted;
    }

    public static String getSaltBySubdomain(String url) {
        // A null url gets the api salt. The live check runs before the pay check, and each accepts
        // either the currently resolved domain or the fixed constant; any other url uses the api
        // salt.
        if (url == null) {
            return API_SALT;
        }
        if (url.startsWith(UrlConstants.getLiveDomain()) || url.startsWith(UrlConstants.LIVE_DOMAIN)) {
            return LIVE_SALT;
        }
        if (url.startsWith(UrlConstants.getPayDomain()) || url.startsWith(UrlConstants.PAY_DOMAIN)) {
            return PAY_SALT;
        }
        return API_SALT;
    }

    /**
     * Own hosts are the api, live, pay and static domains as currently resolved; the fixed domain
     * constants are not matched here.
     */
    private static boolean isOwnHost(String url) {
        return url != null && (url.startsWith(UrlConstants.getApiDomain()) || url.startsWith(UrlConstants.getLiveDomain())
                || url.startsWith(UrlConstants.getPayDomain()) || url.startsWith(UrlConstants.getStaticDomain()));
    }

    /**
     * The url a web page is loaded from: the current domain, and for the app's own hosts the common
     * params and their signature.
     */
    public static String handleRequestUrl(String url) {
        String realUrl = UrlConstants.resolve(url);
        // Own-host pages get the signed query; any other url is returned only resolved.
        if (isOwnHost(realUrl)) {
            return convertParams(realUrl, null, 0, getSaltBySubdomain(realUrl));
        }
        return realUrl;
    }

    public static Map<String, String> getDefaultWebHeaders(String url) {
        // Own-host urls get the user headers; other urls get only Source and App-Version.
        return getDefaultWebHeaders(isOwnHost(UrlConstants.resolve(url)));
    }

    /**
     * @param withUser whether the signed-in user is added, which is done only for the app's own hosts
     */
    public static Map<String, String> getDefaultWebHeaders(boolean withUser) {
        Map<String, String> headers = new HashMap<>();
        AppUtils appUtils = AppUtils.getInstance();
        headers.put("Source", "android");
        headers.put("App-Version", appUtils.getAppVersionName());
        // The user headers need a provider with a signed-in user, and Token is added only when it
        // is not null.
        if (withUser && appUtils.getUserInfoProvider() != null && appUtils.getUserInfoProvider().isLogin()) {
            AppUtils.UserInfoProvider provider = appUtils.getUserInfoProvider();
            headers.put("Uid", String.valueOf(provider.getUserId()));
            headers.put("Origin-Id", String.valueOf(provider.getUserOrigin()));
            String token = provider.getToken();
            if (token != null) {
                headers.put("Token", token);
            }
        }
        return headers;
    }
}
