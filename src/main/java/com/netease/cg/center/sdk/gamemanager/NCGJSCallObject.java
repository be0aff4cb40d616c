/*
 * Exposes @JavascriptInterface methods that script in a WebView page calls to download, pause,
 * install and open games, share, log in, set the title, close the page, and open URLs, videos and
 * images, and to read network, app and game status. Most calls parse their JSON string argument
 * and forward the result to a replaceable NCGJSCall delegate. That delegate starts as a no-op
 * DefaultNCGJSCall and goes back to it on release. Login and share results arrive later and reach
 * the page through the bridge manager's callJS. Games listed through getGameListStatus go into a
 * cache that getGameId and getGameInfoById read.
 */
package com.netease.cg.center.sdk.gamemanager;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.netease.cg.center.sdk.GlobalInfo;
import com.netease.cg.center.sdk.HubbleEventTracker;
import com.netease.cg.center.sdk.NCGCenter;
import com.netease.cg.center.sdk.api.NCGCallback;
import com.netease.cg.center.sdk.auth.NCGAuth;
import com.netease.cg.center.sdk.model.NCGShareContent;
import com.netease.cg.center.sdk.model.NCGShareResult;
import com.netease.cg.center.sdk.utils.JsonUtil;
import com.netease.cg.center.sdk.utils.NCGLog;
import com.netease.cg.center.sdk.utils.NetworkUtil;
import com.netease.cg.center.sdk.utils.SystemUtil;

import java.util.HashMap;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * js call 对象
 */
class NCGJSCallObject {

    /**
     * Per-object no-op delegate, used before registerNCGJSCall and restored by release, so every
     * JS call has a target and the boolean hooks report unhandled.
     */
    private final NCGJSCall DEFAULT_NCG_JS_CALL = new DefaultNCGJSCall();

    private NCGJSCall mNCGJSCall = DEFAULT_NCG_JS_CALL;

    /**
     * Game info keyed by game id and filled only by getGameListStatus; a later entry with the same
     * id replaces the earlier one, and release does not clear it.
     */
    private final HashMap<String, NCGGameInfo> mGamePackageCache;

    /**
     * Supplies the WebView weak reference, callJS for replies to the page, and the cached data
     * read by getFreeTrafficState.
     */
    private NCGJSBridgeManager mNCGJSBridgeManager;

    /**
     * Every hook is empty. The boolean hooks return false, so openURL falls back to a system
     * intent and openVideo and openImage report false to the page. onGetGameStatusInfo returns
     * null, so getGameListStatus adds no entries.
     */
    public class DefaultNCGJSCall implements NCGJSCall {

        @Override
        public void onSetPageTitle(String title) {

        }

        @Override
        public void onStartDownloadGame(NCGGameInfo gameInfo) {

        }

        @Override
        public void onPauseDownloadGame(NCGGameInfo gameInfo) {

        }

        @Override
        public void onInstallGame(NCGGameInfo gameInfo) {

        }

        @Override
        public void onOpenGame(NCGGameInfo gameInfo) {

        }

        @Override
        public void onShare(NCGShareContent shareContent, NCGCallback<NCGShareResult> callback) {

        }

        @Override
        public boolean onOpenURL(String url) {
            return false;
        }

        @Override
        public boolean onOpenVideo(String url, String title) {
            return false;
        }

        @Override
        public boolean onOpenImages(String[] urls, int current) {
            return false;
        }

        @Override
        public void onDestroy() {

        }

        @Override
        public NCGGameStatusInfo onGetGameStatusInfo(NCGGameInfo gameInfo) {
            return null;
        }
    }

    NCGJSCallObject(NCGJSBridgeManager manager) {
        mGamePackageCache = new HashMap<>();
        mNCGJSBridgeManager = manager;
    }

    /**
     * Scans the cache linearly and returns the first game id whose package name matches, or an
     * empty string when none matches or the cache is empty. TextUtils.equals treats two nulls as
     * equal. If several ids share a package, HashMap iteration order decides which one is
     * returned, and that order is not defined.
     */
    String getGameId(String packageName) {
        Set<String> gameIds = mGamePackageCache.keySet();
        for (String gameId : gameIds) {
            String mapPackageName = mGamePackageCache.get(gameId).getPackageName();
            if (TextUtils.equals(packageName, mapPackageName)) {
                return gameId;
            }
        }
        return "";
    }

    /**
     * Returns null for an id that getGameListStatus has not cached.
     */
    NCGGameInfo getGameInfoById(String gameId) {
        return mGamePackageCache.get(gameId);
    }

    void registerNCGJSCall(NCGJSCall call) {
        mNCGJSCall = call;
    }

    /**
     * Does not clear the game cache or the bridge manager reference.
     */
    void release() {
        mNCGJSCall = DEFAULT_NCG_JS_CALL;
    }

    /**
     * When fromJson returns null the call is dropped and no event is tracked; otherwise the
     * delegate runs before the downloadStart event is recorded.
     */
    @JavascriptInterface
    public void startDownloadGame(String gameInfo) {
        NCGLog.d("js call startDownloadGame method, params [gameInfo:" + gameInfo + "]");
        NCGGameInfo info = NCGGameInfo.fromJson(gameInfo);
        if (info == null) {
            return;
        }
        mNCGJSCall.onStartDownloadGame(info);
        HubbleEventTracker.getInstance().trackEvent("downloadStart", info.getGameId(), info.getGameName());
    }

    /**
     * Same flow as startDownloadGame, but tracks downloadPause.
     */
    @JavascriptInterface
    public void pauseDownloadGame(String gameInfo) {
        NCGLog.d("js call pauseDownloadGame method, params [gameInfo:" + gameInfo + "]");
        NCGGameInfo info = NCGGameInfo.fromJson(gameInfo);
        if (info == null) {
            return;
        }
        mNCGJSCall.onPauseDownloadGame(info);
        HubbleEventTracker.getInstance().trackEvent("downloadPause", info.getGameId(), info.getGameName());
    }

    /**
     * Unlike the download calls, this tracks no event.
     */
    @JavascriptInterface
    public void installGame(String gameInfo) {
        NCGLog.d("js call installGame method, params [gameInfo:" + gameInfo + "]");
        NCGGameInfo info = NCGGameInfo.fromJson(gameInfo);
        if (info == null) {
            return;
        }
        mNCGJSCall.onInstallGame(info);
    }

    @JavascriptInterface
    public void openGame(String gameInfo) {
        NCGLog.d("js call openGame method, params [gameInfo:" + gameInfo + "]");
        NCGGameInfo info = NCGGameInfo.fromJson(gameInfo);
        if (info == null) {
            return;
        }
        mNCGJSCall.onOpenGame(info);
    }

    /**
     * JavascriptInterface methods run on a WebView background thread, so the delegate call is
     * posted through the bridge manager's handler instead of running inline; title is final so the
     * Runnable can capture it.
     */
    @JavascriptInterface
    public void setPageTitle(final String title) {
        NCGLog.d("js call setPageTitle method, params [title:" + title + "]");
        NCGJSBridgeManager.getHandler().post(new Runnable() {
            @Override
            public void run() {
                mNCGJSCall.onSetPageTitle(title);
            }
        });
    }

    /**
     * Expects an object with a string userId, e.g. {"userId":"42"}; malformed JSON or a missing
     * key is caught and leaves the tracker's user id unchanged.
     */
    @JavascriptInterface
    public void setUserInfo(String userInfo) {
        NCGLog.d("js call setUserInfo method, params [userInfo:" + userInfo + "]");
        try {
            JSONObject jsonObject = new JSONObject(userInfo);
            HubbleEventTracker.getInstance().setUserId(jsonObject.getString("userId"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 外部打开url，如果isBrowser为true，则直接用浏览器打开url，否则先交给mNCGJSCall处理
     */
    @JavascriptInterface
    public void openURL(final String url, final boolean isBrowser) {
        NCGLog.d("js call openURL method, params [[url:" + url + ",isBrowser:+" + isBrowser + "]");
        // With isBrowser false the delegate may take the URL, and a true return ends the call
        // here; with isBrowser true the delegate is skipped.
        if (!isBrowser) {
            boolean handled = mNCGJSCall.onOpenURL(url);
            if (handled) {
                return;
            }
        }
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.setData(Uri.parse(url));
        // The activity is started through GlobalInfo.getApp() rather than an activity context,
        // which needs FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // If any app handles the VIEW intent, a chooser is shown. Otherwise the stock browser
        // component is tried, and if that is absent too, nothing opens and the page gets no
        // signal.
        if (intent.resolveActivity(GlobalInfo.getApp().getPackageManager()) != null) {
            GlobalInfo.getApp().startActivity(Intent.createChooser(intent, "请选择浏览器"));
        } else {
            intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
            if (intent.resolveActivity(GlobalInfo.getApp().getPackageManager()) != null) {
                GlobalInfo.getApp().startActivity(intent);
            }
        }
    }

    @JavascriptInterface
    public boolean openVideo(String url, String title) {
        NCGLog.d("js call openVideo method, params [url:" + url + ",title:+" + title + "]");
        return mNCGJSCall.onOpenVideo(url, title);
    }

    /**
     * Expects {"urls":[...],"current":n}; a missing key or malformed JSON returns false. current
     * is passed on as given, with no check against the number of urls.
     */
    @JavascriptInterface
    public boolean openImage(String imagesData) {
        NCGLog.d("js call openImage method, params [urls:" + imagesData + "]");
        try {
            JSONObject jsonObject = new JSONObject(imagesData);
            JSONArray array = jsonObject.getJSONArray("urls");
            int current = jsonObject.getInt("current");
            String[] urls = JsonUtil.jsonArrayToList(array).toArray(new String[array.length()]);
            return mNCGJSCall.onOpenImages(urls, current);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Does nothing when there is no auth object or client id. The page hears back through
     * clientLoginCallback only after a code request or a failed login.
     */
    @JavascriptInterface
    public void requestLogin() {
        NCGLog.d("js call requestLogin method");
        final NCGAuth auth = NCGCenter.get().getAuth();
        final String clientId = GlobalInfo.getClientId();
        if (auth == null || TextUtils.isEmpty(clientId)) {
            return;
        }
        auth.isLogin(new NCGCallback<Boolean>() {
            @Override
            public void callback(Boolean isLogin) {
                // Already logged in: request an auth code for the client id; success is reported
                // only when the code is non-empty.
                if (isLogin) {
                    auth.getCode(clientId, new NCGCallback<String>() {
                        @Override
                        public void callback(String code) {
                            notifyLogin(!TextUtils.isEmpty(code), code);
                        }
                    });
                } else {
                    // login needs a Context, so if the WebView is no longer referenced the flow
                    // stops and the page never gets a callback.
                    WebView webView = mNCGJSBridgeManager.getWebViewRef().get();
                    if (webView != null) {
                        auth.login(webView.getContext(), new NCGCallback<Boolean>() {
                            @Override
                            public void callback(Boolean loginSuccess) {
                                if (loginSuccess) {
                                    auth.getCode(clientId, new NCGCallback<String>() {
                                        @Override
                                        public void callback(String code) {
                                            notifyLogin(!TextUtils.isEmpty(code), code);
                                        }
                                    });
                                } else {
                                    // A failed login reports an empty code.
                                    notifyLogin(false, "");
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Sends {"code":...,"success":...} to the page's clientLoginCallback; for example, code "abc"
     * goes out with success true.
     */
    private void notifyLogin(boolean isSuccess, String code) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("code", code);
            jsonObject.put("success", isSuccess);
            mNCGJSBridgeManager.callJS("clientLoginCallback", jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * On bad input fromJson can return null or a partly filled object, and the delegate receives
     * it as is. A null share result sends nothing back; otherwise source and success go to
     * clientShareCallback.
     */
    @JavascriptInterface
    public void share(String contentObj) {
        NCGLog.d("js call share method, params [content:" + contentObj + "]");
        NCGShareContent shareContent = NCGShareContent.fromJson(contentObj);
        mNCGJSCall.onShare(shareContent, new NCGCallback<NCGShareResult>() {
            @Override
            public void callback(NCGShareResult ncgShareResult) {
                if (ncgShareResult == null) {
                    return;
                }
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("source", ncgShareResult.getSource());
                    jsonObject.put("success", ncgShareResult.isSuccess());
                    mNCGJSBridgeManager.callJS("clientShareCallback", jsonObject.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 关闭webview
     */
    @JavascriptInterface
    public void finishActivity() {
        NCGLog.d("js call finishActivity method");
        // Only forwards to the delegate, so with the default delegate nothing closes.
        mNCGJSCall.onDestroy();
    }

    /**
     * Returns a JSON array string such as [{"gameId":"g1","localStatus":code,"progress":p}], with
     * one entry per game whose delegate status is non-null. An empty or unparsable list returns an
     * empty string. With the default delegate, a two-game list caches both games and returns "[]".
     */
    @JavascriptInterface
    public String getGameListStatus(String gamesListJsonObject) {
        NCGLog.d("js call getGameListStatus method, params [gameInfoList:" + gamesListJsonObject + "]");
        NCGGameInfo[] firstPackages = NCGGameInfo.fromJsonArray(gamesListJsonObject);
        if (firstPackages == null || firstPackages.length == 0) {
            return "";
        }
        JSONArray jsonArray = new JSONArray();
        try {
            for (NCGGameInfo gameInfo : firstPackages) {
                if (gameInfo == null) {
                    continue;
                }
                // Caching comes before the status check, so getGameId can map every listed game,
                // not only games that have a status.
                mGamePackageCache.put(gameInfo.getGameId(), gameInfo);
                NCGGameStatusInfo statusInfo = mNCGJSCall.onGetGameStatusInfo(gameInfo);
                if (statusInfo != null) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("gameId", gameInfo.getGameId());
                    jsonObject.put("localStatus", statusInfo.getStatus().getCode());
                    jsonObject.put("progress", statusInfo.getProgress());
                    jsonArray.put(jsonObject);
                }
            }
            return jsonArray.toString();
        } catch (JSONException e) {
            // A JSON error drops the partly built array and falls through to the empty string.
            e.printStackTrace();
        }
        return "";
    }

    @JavascriptInterface
    public String getNetworkStatus() {
        NCGLog.d("js call getNetworkStatus method");
        // Stays offline when the device is connected through something that is neither wifi nor
        // mobile data.
        String ncs = "offline";
        if (NetworkUtil.isConnected(GlobalInfo.getApp())) {
            if (NetworkUtil.isWifiConnected(GlobalInfo.getApp())) {
                // wifi网络
                ncs = "wifi";
            } else if (NetworkUtil.isMobileData(GlobalInfo.getApp())) {
                // 手机网络
                ncs = "mobile";
            }
        }
        return ncs;
    }

    /**
     * Returns appId, imei and hubbleId as a JSON object string, with imei filled from
     * SystemUtil.getDeviceID.
     */
    @JavascriptInterface
    public String getAppInfo() {
        NCGLog.d("js call getAppInfo method");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("appId", GlobalInfo.getAppId());
            jsonObject.put("imei", SystemUtil.getDeviceID(GlobalInfo.getApp()));
            jsonObject.put("hubbleId", GlobalInfo.getHubId());
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    @JavascriptInterface
    public boolean getFreeTrafficState() {
        NCGLog.d("js call getFreeTrafficState method");
        // The cached entry must be a String. Boolean.valueOf is true only for "true" in any letter
        // case, so "1" or a missing entry gives false.
        String result = (String) mNCGJSBridgeManager.getCachedData().get("freeTraffic");
        if (result != null) {
            return Boolean.valueOf(result);
        }
        return false;
    }

}
