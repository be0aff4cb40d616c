// Stand-in for the NetEase game-centre SDK's WebView bridge: exposes NCGJSCallObject to the page and
// calls the page's JS functions.
package com.netease.cg.center.sdk.gamemanager;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class NCGJSBridgeManager {
    private static final String JS_INTERFACE_NAME = "NCGJSBridge";
    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    private final NCGJSCallObject mCallObject = new NCGJSCallObject(this);
    private final Map<String, Object> mCachedData = new HashMap<>();
    private WeakReference<WebView> mWebViewRef = new WeakReference<>(null);

    public static Handler getHandler() {
        return sHandler;
    }

    public WeakReference<WebView> getWebViewRef() {
        return mWebViewRef;
    }

    public Map<String, Object> getCachedData() {
        return mCachedData;
    }

    public void registerNCGJSCall(NCGJSCall call, WebView webView) {
        mCallObject.registerNCGJSCall(call);
        mWebViewRef = new WeakReference<>(webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(mCallObject, JS_INTERFACE_NAME);
    }

    /** Calls the page function with the JSON text as its argument. */
    public void callJS(final String function, final String jsonParam) {
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                WebView webView = mWebViewRef.get();
                if (webView != null) {
                    webView.evaluateJavascript("javascript:" + function + "(" + jsonParam + ")", null);
                }
            }
        });
    }

    public void updateGameStatusInfo(String gameId, NCGGameStatusInfo.GameStatus status, float progress) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("gameId", gameId);
            obj.put("localStatus", status.getCode());
            obj.put("progress", progress);
            callJS("updateGameStatus", obj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void notifyUIResume() {
        WebView webView = mWebViewRef.get();
        if (webView != null) {
            webView.onResume();
        }
    }

    public void notifyUIPause() {
        WebView webView = mWebViewRef.get();
        if (webView != null) {
            webView.onPause();
        }
    }

    public void notifyUIDestroy() {
        mCallObject.release();
        WebView webView = mWebViewRef.get();
        if (webView != null) {
            webView.removeJavascriptInterface(JS_INTERFACE_NAME);
        }
        mWebViewRef.clear();
    }
}
