/*
 * A WebView that init sets up for JavaScript, DOM storage and autoplaying media. init also wires a
 * PluginProxy over the given plugin map and an ExposeApi over that proxy. Until init runs,
 * getExposeApi returns null. reqWeb asks the page's route function and parses its json answer.
 * onDestroy releases the plugins and detaches the view, leaving destroy() to the owner.
 */
package qsbk.app.core.web.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;

import org.json.JSONObject;

import java.util.Map;

import qsbk.app.core.utils.LogUtils;
import qsbk.app.core.web.js.ExposeApi;
import qsbk.app.core.web.plugin.Plugin;
import qsbk.app.core.web.plugin.PluginProxy;
import qsbk.app.core.web.route.IWebResponse;

/**
 * A web view whose pages reach the app's js plugins.
 */
public class QsbkWebView extends WebView {
    private static final String TAG = QsbkWebView.class.getSimpleName();

    private PluginProxy mPluginProxy;
    private ExposeApi mExposeApi;

    public QsbkWebView(Context context) {
        super(context);
    }

    public QsbkWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QsbkWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void init(WebInterface webInterface, Map<String, Class<? extends Plugin>> pluginMap) {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // Media may start without a user tap, so pages can autoplay.
        settings.setMediaPlaybackRequiresUserGesture(false);
        mPluginProxy = new PluginProxy(webInterface, this, pluginMap);
        mExposeApi = new ExposeApi(mPluginProxy);
    }

    public ExposeApi getExposeApi() {
        return mExposeApi;
    }

    /**
     * Asks the page's {@code __web_route(url, type, data)} and hands its answer to the handler.
     */
    public void reqWeb(String url, String type, String data, final IWebResponse responseHandler) {
        // Each argument is quoted as a JS string literal, and a null data is passed as JS null.
        // Wrapping the call in JSON.stringify makes evaluateJavascript return the route's result
        // as a string.
        String js = "window.__web_route ? JSON.stringify(window.__web_route(" + JSONObject.quote(url) + ","
                + JSONObject.quote(type) + "," + (data == null ? "null" : JSONObject.quote(data)) + ")) : null";
        evaluateJavascript(js, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                // evaluateJavascript gives the text "null" when __web_route is missing or its
                // result stringifies to nothing.
                if (responseHandler == null || value == null || "null".equals(value)) {
                    return;
                }
                try {
                    // the value is the json text of the string JSON.stringify returned
                    String json = new org.json.JSONArray("[" + value + "]").getString(0);
                    responseHandler.webResponse(new JSONObject(json));
                } catch (Exception e) {
                    // Bad json, or a JSONException thrown by the handler, is logged and not passed
                    // on.
                    LogUtils.e(TAG, "bad web response " + value + " " + e);
                }
            }
        });
    }

    /**
     * Releases the plugins and the page; the owner still calls destroy().
     */
    public void onDestroy() {
        if (mPluginProxy != null) {
            // The proxy is nulled after release, so a second onDestroy skips it.
            mPluginProxy.onDestroy();
            mPluginProxy = null;
        }
        stopLoading();
        // The chrome client is removed so that it no longer receives callbacks from this view.
        setWebChromeClient(null);
        // The view is taken out of its parent so that the later destroy() runs on a detached view.
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        removeAllViews();
    }
}
