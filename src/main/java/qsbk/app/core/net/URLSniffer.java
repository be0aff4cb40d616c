/*
 * Checks a URL with a background GET that sends the same default web headers the page will later
 * be loaded with. The page is loaded and the web view shown only if the check returns a status
 * from 200 to 399. The request runs asynchronously on the shared OkHttp client, and its callbacks
 * post back through the app handler before touching the view. On a network failure or a bad
 * status, a stat event records the url, the user id and the reason, and the view is destroyed.
 */
package qsbk.app.core.net;

import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.cytatro.statsdk.StatSDK;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import qsbk.app.core.net.okhttp.OkHttpNetwork;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.LogUtils;
import qsbk.app.core.web.ui.QsbkWebView;

public class URLSniffer {
    private static final String TAG = URLSniffer.class.getSimpleName();

    /**
     * Runs the same check with no success callback.
     */
    public static void sniffer(final QsbkWebView view, final String url) {
        sniffer(view, url, null);
    }

    /**
     * The view is made visible only after a successful check. Any exception while building or
     * enqueuing the request is printed, and the view is left as it was.
     */
    public static void sniffer(final QsbkWebView webView, final String url, final Runnable callback) {
        try {
            // 设置必要的header
            final Map<String, String> header = NetRequest.getDefaultWebHeaders(url);

            Request.Builder builder = new Request.Builder().url(url).get();
            // 添加请求header
            for (String key : header.keySet()) {
                String value = header.get(key);
                // Headers with null values are skipped because OkHttp's addHeader rejects nulls.
                if (value != null)
                    builder.addHeader(key, value);
            }
            Request request = builder.build();
            Call call = OkHttpNetwork.getOkHttpClient().newCall(request);
            // OkHttp runs these callbacks on its worker threads, so all view work below is posted
            // to the app handler.
            call.enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(final Call call, final IOException e) {
                    String message = e.getMessage();
                    LogUtils.d(TAG, "url sniffer onFailure:" + message);
                    StatSDK.onEvent(AppUtils.getInstance().getAppContext(), "URLSniffer", url, String.valueOf(AppUtils.getInstance().getUserInfoProvider().getUserId()), "onFailure", message);
                    AppUtils.getInstance().getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            // Teardown errors are swallowed so the posted task never throws.
                            try {
                                webView.onDestroy();
                                webView.destroy();
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }

                @Override
                public void onResponse(final Call call, final Response response) {
                    final int code = response.code();
                    final String message = response.message();
                    LogUtils.d(TAG, "url sniffer onResponse code:" + code + ", message:" + message);
                    // Only the status is needed, so the body is closed at once to release the
                    // connection.
                    if (response.body() != null)
                        response.body().close();
                    AppUtils.getInstance().getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            // The range check works like this: a 302 gives 302 < 400, so the page
                            // loads, while a 404 or 500 fails it and the view is destroyed.
                            if (webView == null || code < 200 || code >= 400) {
                                StatSDK.onEvent(AppUtils.getInstance().getAppContext(), "URLSniffer", url, String.valueOf(AppUtils.getInstance().getUserInfoProvider().getUserId()), String.valueOf(code), message);
                                try {
                                    webView.onDestroy();
                                    webView.destroy();
                                } catch (Throwable e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // The page is loaded with the same headers the check sent. The
                                // VdsAgent calls report the load and the visibility change to the
                                // analytics SDK.
                                webView.loadUrl(url, header);
                                VdsAgent.loadUrl(webView, url, header);
                                webView.setVisibility(View.VISIBLE);
                                VdsAgent.onSetViewVisibility(webView, View.VISIBLE);
                                // The callback runs only on success, on the handler's thread,
                                // after the page load has started.
                                if (callback != null)
                                    callback.run();
                            }
                        }
                    });
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
