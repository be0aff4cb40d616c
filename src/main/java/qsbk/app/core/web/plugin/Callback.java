/*
 * Sends one result back to a page. The result is built as json with status, msg and data, and a
 * javascript: URL is loaded in the web view on its own thread. The page-side call is guarded with
 * window.__native_callback &&, so a page without that function raises no error.
 */
package qsbk.app.core.web.plugin;

import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import qsbk.app.core.utils.LogUtils;

/**
 * Answers one native call of a page: the result goes to the page's
 * {@code __native_callback(callbackId, result)}.
 */
public class Callback {
    private static final String TAG = "WebCallback";

    private final WebView mWebView;
    private final String mCallbackId;

    public Callback(WebView webView, String callbackId) {
        mWebView = webView;
        mCallbackId = callbackId;
    }

    public String getCallbackId() {
        return mCallbackId;
    }

    /**
     * @param status 0 for success
     */
    public void sendResult(int status, String msg, Object data) {
        JSONObject result = new JSONObject();
        try {
            // A JSONException here is only logged, and whatever keys were already put are still
            // sent.
            result.put("status", status);
            // A null msg or data becomes an empty string, so the page always receives all three
            // keys.
            result.put("msg", msg == null ? "" : msg);
            result.put("data", data == null ? "" : data);
        } catch (JSONException e) {
            LogUtils.e(TAG, "result " + e);
        }
        // Without a web view or a callback id the result is built but never delivered.
        if (mWebView == null || mCallbackId == null) {
            return;
        }
        final String js = "javascript:window.__native_callback && window.__native_callback("
                + JSONObject.quote(mCallbackId) + "," + result.toString() + ")";
        // Posting lets sendResult be called from any thread, because loadUrl must run on the web
        // view's thread.
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                mWebView.loadUrl(js);
            }
        });
    }
}
