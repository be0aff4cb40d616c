/*
 * Hosts a web page in a QsbkWebView and connects it to native code. The launch helpers build the
 * intent, and the base class's setup reads it, configures the view and loads the link through
 * NetRequest with default headers. Pages reach native code in two ways: prompt messages prefixed
 * "__native_call=>" are handed to the ExposeApi, and a script injected after each page load calls
 * the GetWebShareInfo bridge, which fills in the share button. A plugin that starts another screen
 * is kept in mPlugin so the activity result is passed back to it. Page loading locks the
 * edge-swipe gesture, and destroying the activity clears all cookies.
 */
package qsbk.app.core.web.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.cytatro.statsdk.StatSDK;
import com.r0adkll.slidr.Slidr;
import com.r0adkll.slidr.model.SlidrInterface;

import java.lang.reflect.Method;
import java.util.Map;

import org.json.JSONObject;

import qsbk.app.core.R;
import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.model.Share;
import qsbk.app.core.model.User;
import qsbk.app.core.net.NetRequest;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.LogUtils;
import qsbk.app.core.web.NativeJsPluginManager;
import qsbk.app.core.web.js.ExposeApi;
import qsbk.app.core.web.plugin.Plugin;
import qsbk.app.core.web.route.IWebResponse;

public class WebActivity extends BaseActivity implements WebInterface {

    private static final String TAG = WebActivity.class.getSimpleName();
    /**
     * One of two request codes (the other is 199) after which a RESULT_OK reloads the page
     * currently shown rather than the original link.
     */
    private static final int SHARE_NO_LOGIN_REQUEST_CODE = 799;

    protected QsbkWebView mWebView;

    /**
     * Marked for route injection, but initData overwrites it from the intent, and addDefaultParams
     * may append to it, so getUrl returns the possibly extended value.
     */
    @Autowired
    protected String link;
    protected String title;
    protected ImageButton mShareBtn;
    protected ImageButton mCloseBtn;
    private ProgressBar progressBar;
    private Plugin mPlugin;
    private Share mShareInfo;
    /**
     * Stays null if Slidr.attach throws, so every use is null-checked.
     */
    private SlidrInterface mSlidrInterface;

    /**
     * Set only when onPause actually reached the web view, so onResume resumes it only after a
     * matching pause.
     */
    private boolean isOnPause = false;
    /**
     * Set by a page's "finish" native call; once set, back closes the activity instead of walking
     * the page history.
     */
    private boolean mActivityFinishFlag = false;
    private boolean isNeedImmersiveStatusBar = false;

    public static void launch(Context context, String url) {
        launch(context, url, null);
    }

    public static void launch(Context context, String url, String title) {
        launch(context, url, title, false);
    }

    /**
     * The url extra is always written, even when null, so initData reads it and never falls back
     * to the "link" extra for intents built here.
     */
    public static void launch(Context context, String url, String title, boolean isNeedImmersiveStatusBar) {
        Intent i = new Intent(context, WebActivity.class);
        i.putExtra("url", url);
        i.putExtra("title", title);
        i.putExtra("isNeedImmersiveStatusBar", isNeedImmersiveStatusBar);
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Read before super.onCreate so the flag is already set if the base class's creation
        // consults getLayoutId or isStatusBarTransparent.
        isNeedImmersiveStatusBar = getIntent().getBooleanExtra("isNeedImmersiveStatusBar", false);

        super.onCreate(savedInstanceState);

        getWindow().setBackgroundDrawableResource(R.color.transparent);

        attachSlidr();
    }

    /**
     * Any Throwable from Slidr.attach is only logged, which leaves the activity without
     * swipe-to-close.
     */
    protected void attachSlidr() {
        try {
            mSlidrInterface = Slidr.attach(this, AppUtils.getEdgeSlidrConfig());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    protected int getLayoutId() {
        return isNeedImmersiveStatusBar ? R.layout.core_webview_activity_have_status_bar : R.layout.core_webview_activity;
    }

    @Override
    protected void initView() {
        setOnUpClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mShareBtn = findViewById(R.id.iv_action);
        progressBar = findViewById(R.id.progressbar);
        mCloseBtn = findViewById(R.id.iv_close);
        // The close button may be absent in some layouts, so it is wired only when found.
        if (null != mCloseBtn) {
            mCloseBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        mWebView = findViewById(R.id.webview);
        // Without a web view nothing can load, so the activity finishes before any client or
        // bridge is installed; later methods null-check mWebView for this case.
        if (null == mWebView) {
            LogUtils.e(TAG, "WebView is null, return");
            finish();
            return;
        }
        mWebView.init(this, NativeJsPluginManager.getInstance().getPluginMap());
        mWebView.setWebViewClient(getWebViewClient());
        // Remote debugging of page contents is switched on only for the test channel and only
        // where the platform API exists (KitKat and later).
        if (AppUtils.getInstance().isTestOnlyChannel()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        }

        final ExposeApi webExportAPI = mWebView.getExposeApi();

        mWebView.setWebChromeClient(new QsbkWebChromeClient() {
            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                // The prefix "__native_call=>" is 15 characters long, so substring(15) leaves just
                // the JSON call description, for example {"method":"close"}.
                if (message.startsWith("__native_call=>")) {
                    String callInfo = message.substring(15);
                    try {
                        JSONObject obj = new JSONObject(callInfo);
                        String method = obj.optString("method");
                        String module = obj.optString("modul");
                        // A "finish" call only sets the flag, while "close" in either the method
                        // or the "modul" field finishes at once; in both cases the call is still
                        // forwarded to the ExposeApi below.
                        if ("finish".equals(method)) {
                            mActivityFinishFlag = true;
                        } else if ("close".equals(method) || "close".equals(module)) {
                            finish();
                        }
                    } catch (Exception ignored) {
                        ignored.printStackTrace();
                    }
                    webExportAPI.callByCallInfo(callInfo);
                    // Confirming the result and returning true answers the prompt, so the page
                    // shows no dialog; other prompts fall through to the default handling.
                    result.confirm();
                    return true;
                } else {
                    LogUtils.d(TAG, "message.length:" + message.length());
                }
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (null != progressBar) {
                    // Example: the first callback with 40 while the bar is hidden shows it and
                    // locks the swipe gesture, and later values only move the bar until 100 hides
                    // it and unlocks the gesture, so a slide cannot dismiss a half-loaded page.
                    if (newProgress < 100 && progressBar.getVisibility() == View.GONE) {
                        progressBar.setVisibility(View.VISIBLE);
                        if (mSlidrInterface != null) {
                            mSlidrInterface.lock();
                        }
                    }
                    progressBar.setProgress(newProgress);
                    if (newProgress == 100) {
                        progressBar.setVisibility(View.GONE);
                        if (mSlidrInterface != null) {
                            mSlidrInterface.unlock();
                        }
                    }
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                setTitle(title);
            }
        });
        mWebView.addJavascriptInterface(new GetWebShareInfo(), "GetWebShareInfo");
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            // The "url" extra wins when present; "link" is the fallback for intents that carry
            // only that key.
            link = intent.hasExtra("url") ? intent.getStringExtra("url") : intent.getStringExtra("link");
            title = intent.getStringExtra("title");
        }

        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }
        if (mShareBtn != null) {
            // Hidden until the page supplies complete share data through GetWebShareInfo.
            mShareBtn.setVisibility(View.GONE);
            mShareBtn.setImageResource(R.drawable.core_web_share);
            mShareBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (mShareInfo != null) {
                        CommonVideo video = new CommonVideo();
                        video.share = mShareInfo;
                        video.thumbnail_url = mShareInfo.imageUrl;
                        AppUtils.getInstance().getUserInfoProvider().toShare(getCurActivity(), video, "web");

                        User user = AppUtils.getInstance().getUserInfoProvider().getUser();
                        // An anonymous user is replaced by an empty User so the statistics label,
                        // origin and originId joined by an underscore, can still be built.
                        if (user == null) {
                            user = new User();
                        }
                        StatSDK.onEvent(getActivity(), "share_web", mShareInfo.url, "", "button", user.getOrigin() + "_" + user.getOriginId());
                    }
                }
            });
        }

        // Must run before loadUrl so the appname parameter is part of the URL that is loaded and
        // kept in link.
        addDefaultParams();
        loadUrl(link);
    }

    protected WebViewClient getWebViewClient() {
        return new QsbkWebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                setTitle(view.getTitle());
                // The script reads the four share globals from the page and passes them to the
                // GetWebShareInfo bridge registered in initView; pages without them send values
                // the bridge rejects.
                mWebView.loadUrl("javascript:(function(){" +
                    "    var imgUrl = window.shareImg;" +
                    "    var title = window.shareTitle;" +
                    "    var content = window.shareContent;" +
                    "    var shareUrl = window.shareUrl;" +
                    "    GetWebShareInfo.onWebShareInfo(title, content, imgUrl, shareUrl);" +
                    "})()");
                if (mCloseBtn != null) {
                    // Close is offered only once there is history to go back through, because back
                    // alone would then step back instead of leaving.
                    mCloseBtn.setVisibility(mWebView.canGoBack() ? View.VISIBLE : View.GONE);
                }
            }
        };
    }

    protected void loadUrl(String url) {
        // An empty URL closes the activity; this also applies to reloads requested with an empty
        // URL.
        if (TextUtils.isEmpty(url)) {
            LogUtils.e(TAG, "url is empty!!!");
            finish();
            return;
        }
        String realUrl = NetRequest.handleRequestUrl(url);
        // Passes true when handleRequestUrl rewrote the URL, so the default headers can differ for
        // rewritten requests.
        Map<String, String> webHead = NetRequest.getDefaultWebHeaders(!url.equals(realUrl));
        if (mWebView != null) {
            mWebView.loadUrl(realUrl, webHead);
            LogUtils.e(TAG, realUrl);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            if (mWebView != null) {
                // getMethod finds the public onPause of the web view's class, including inherited
                // ones; a failure is only logged and leaves isOnPause false.
                Method method = mWebView.getClass().getMethod("onPause");
                method.invoke(mWebView, (Object[]) null);
                isOnPause = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (isOnPause) {
                if (mWebView != null) {
                    Method method = mWebView.getClass().getMethod("onResume");
                    method.invoke(mWebView, (Object[]) null);
                }
                isOnPause = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // The sync manager instance is created before the cookie calls; removal affects the shared
        // CookieManager, so cookies of every web view in the process are cleared, with no callback
        // on newer platforms.
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.removeAllCookies(null);
        } else {
            cookieManager.removeAllCookie();
        }
        if (mWebView != null) {
            mWebView.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void startActivityForResult(Plugin plugin, Intent intent, int requestCode) {
        // Only one plugin is remembered; a later call or setFocusPlugin replaces it, and it then
        // receives every activity result, whatever the request code.
        this.mPlugin = plugin;
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mWebView != null && (requestCode == SHARE_NO_LOGIN_REQUEST_CODE || requestCode == 199)) {//未登录，登陆后刷新页面
            if (resultCode == Activity.RESULT_OK) {
                loadUrl(mWebView.getUrl());
            }
        }
        // A request code of 1 returning result code 11 reloads the page as it stands instead of
        // loading its URL afresh.
        if (mWebView != null && requestCode == 1 && resultCode == 11) {
            mWebView.reload();
        }
        if (mPlugin != null) {
            mPlugin.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void setFocusPlugin(Plugin plugin) {
        mPlugin = plugin;
    }

    public void reqWeb(String url, String type, String data, IWebResponse responseHandler) {
        if (mWebView != null) {
            mWebView.reqWeb(url, type, data, responseHandler);
        }
    }

    public void reloadUrl() {
        loadUrl(link);
    }

    public void reloadUrl(String url) {
        loadUrl(url);
    }

    public String getUrl() {
        return link;
    }

    @Override
    public void onBackPressed() {
        // Example: after the page sent "finish", back closes even if the web view has history;
        // otherwise it steps back one page until there is none left.
        if (mActivityFinishFlag || mWebView == null || !mWebView.canGoBack()) {
            finish();
        } else {
            mWebView.goBack();
        }
    }

    public void addDefaultParams() {
        // Only links containing ".html" get the parameter, for example "a.html?x=1" becomes
        // "a.html?x=1&appname=" plus the app name, and for those pages caching is switched off.
        if (mWebView != null && !TextUtils.isEmpty(link) && link.contains(".html")) {
            if (link.contains("?")) {
                link = link + "&appname=" + getString(R.string.app_name);
            } else {
                link = link + "?appname=" + getString(R.string.app_name);
            }
            WebSettings settings = mWebView.getSettings();
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        }
    }

    @Override
    protected boolean isStatusBarTransparent() {
        return isNeedImmersiveStatusBar;
    }

    @Override
    public Activity getCurActivity() {
        return this;
    }

    public class GetWebShareInfo {
        @JavascriptInterface
        public void onWebShareInfo(String caption, String wb_info, String imageUrl, String url) {
            if (!TextUtils.isEmpty(caption) && !"undefined".equals(caption) &&
                    !TextUtils.isEmpty(wb_info) && !"undefined".equals(wb_info) &&
                    !TextUtils.isEmpty(imageUrl) && !"undefined".equals(imageUrl) &&
                    !TextUtils.isEmpty(url) && !"undefined".equals(url)) {
                mShareInfo = new Share();
                mShareInfo.caption = caption;
                mShareInfo.wb_info = wb_info;
                mShareInfo.imageUrl = imageUrl;
                mShareInfo.url = url;
            }
            // Bridge calls arrive on a WebView background thread, so the button is updated through
            // a post to mHandler rather than touched directly.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mShareBtn != null)
                        mShareBtn.setVisibility(mShareInfo != null ? View.VISIBLE : View.GONE);
                }
            });
        }
    }

}
