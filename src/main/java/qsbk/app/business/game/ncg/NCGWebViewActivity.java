/*
 * Hosts a game-center web page in a `WebView` whose JavaScript bridge is registered with the game
 * SDK. GET requests to the app's own domain are re-fetched through the shared OkHttp client, with
 * login headers added when a user is logged in. For a logged-in user, a code is fetched first and
 * appended to the start URL before loading. While resumed, the activity listens on the Rx bus for
 * `DownloadInfo` events and pushes the derived game status and progress into the page. A missing
 * network or a failed code fetch shows a retry tip, and retrying recreates the activity.
 */
package qsbk.app.business.game.ncg;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.netease.cg.center.sdk.NCGCenter;
import com.netease.cg.center.sdk.gamemanager.NCGGameStatusInfo;
import com.netease.cg.filedownload.DownloadTaskManager;
import com.netease.cg.filedownload.net.NCGNetFriendProxy;
import com.netease.cg.filedownload.model.DownloadInfo;

import io.reactivex.disposables.Disposable;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import qsbk.app.Constants;
import qsbk.app.QsbkApp;
import qsbk.app.R;
import qsbk.app.activity.base.BaseActionBarActivity;
import qsbk.app.business.network_unavailable.NetworkUnavailableActivity;
import qsbk.app.common.otto.RxBusReceiver;
import qsbk.app.common.otto.RxBusUtils;
import qsbk.app.common.widget.TipsHelper;
import qsbk.app.model.game.ncg.NCGResult;
import qsbk.app.utils.CustomHttpClient;
import qsbk.app.utils.HttpUtils;
import qsbk.app.utils.UIHelper;

public class NCGWebViewActivity extends BaseActionBarActivity {

    private WebView mWebView;
    protected TipsHelper tipsHelper;
    /**
     * Last result of the code fetch; only its code is used, for the start URL.
     */
    NCGResult mNcgResult;
    private RxBusReceiver<Object> mReceiver;
    /**
     * Bus subscription opened in `onResume` and disposed in `onPause`, so updates reach the page
     * only while it is in the foreground.
     */
    Disposable mDisposable;

    /**
     * A non-Activity context has no task to join, so `FLAG_ACTIVITY_NEW_TASK` is required to start
     * from it.
     */
    public static void start(@NonNull Context context, @NonNull String url) {
        Intent starter = new Intent(context, NCGWebViewActivity.class);
        starter.putExtra("url", url);
        if (!(context instanceof Activity)) {
            starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(starter);
    }


    private void initWebView(WebView webView) {
        setWebSettings(this, webView.getSettings());
        NCGCenter.get().getBridgeManager(this).registerNCGJSCall(new NCGJSCallImpl(this), webView);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // Only GET requests to the own domain are re-fetched; `WebResourceRequest` exposes
                // no body, so other methods could not be replayed. Everything else loads normally.
                if (request == null || request.getUrl() == null || request.getUrl().getHost() == null || !isOwnHost(request.getUrl().getHost())
                        || !"GET".equalsIgnoreCase(request.getMethod()))
                    return super.shouldInterceptRequest(view, request);
                else
                    return getNewResponse(request.getUrl().toString());

            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                try {
                    if (!isOwnHost(Uri.parse(url).getHost()))
                        return super.shouldInterceptRequest(view, url);
                    return getNewResponse(url);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return super.shouldInterceptRequest(view, url);
            }
        });
    }

    /**
     * Accepts the bare domain or any subdomain, with the leading dot of the constant stripped. If
     * the constant were ".a.com", then "a.com" and "m.a.com" match, while "xa.com" does not
     * because the dot is required.
     */
    private static boolean isOwnHost(String host) {
        if (host == null) {
            return false;
        }
        String domain = Constants.TOP_LEVEL_DOMAIN;
        if (domain.startsWith(".")) {
            domain = domain.substring(1);
        }
        return host.equals(domain) || host.endsWith("." + domain);
    }

    /**
     * `execute()` blocks, and `WebView` calls `shouldInterceptRequest` off the main thread. A
     * `null` return on any failure makes the `WebView` load the URL itself. The MIME type is left
     * `null`.
     */
    private WebResourceResponse getNewResponse(final String url) {
        try {

            Request.Builder builder = new Request.Builder();
            builder.url(url.trim());

            if (QsbkApp.isUserLogin()) {
                builder.addHeader("Qbtoken", QsbkApp.getLoginUserInfo().token);
                builder.addHeader("user_id", QsbkApp.getLoginUserInfo().userId);
            }

            Request request = builder.build();
            Call call = CustomHttpClient.getInstance().getOKHttpClient().newCall(request);
            Response response = call.execute();
            return new WebResourceResponse(null, response.header("content-encoding", "utf-8"), response.body().byteStream());
        } catch (Exception e) {
            return null;
        }

    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // Checks pause before error before finish; anything else counts as downloading. The bridge
        // update runs on the UI thread whichever thread delivered the event.
        mReceiver = new RxBusReceiver<Object>() {
            @Override
            public void receive(final Object value) {
                if (value instanceof DownloadInfo) {
                    final DownloadInfo downloadInfo = (DownloadInfo) value;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            NCGGameStatusInfo.GameStatus status = NCGGameStatusInfo.GameStatus.GameDownloadingStatus;
                            if (downloadInfo.isDownloadPause()) {
                                status = NCGGameStatusInfo.GameStatus.GameDownloadPauseStatus;
                            } else if (downloadInfo.isDownloadError()) {
                                status = NCGGameStatusInfo.GameStatus.GameDownloadFailedStatus;
                            } else if (downloadInfo.isDownloadFinish()) {
                                status = NCGGameStatusInfo.GameStatus.GameDownloadedStatus;
                            }
                            NCGCenter.get().getBridgeManager(NCGWebViewActivity.this).updateGameStatusInfo(downloadInfo.getGameId(), status, downloadInfo.getProgress());
                        }
                    });
                }

            }
        };

        mWebView = findViewById(R.id.wv_game_center);
        tipsHelper = new TipsHelper(findViewById(qsbk.app.pay.R.id.tips));
        initWebView(mWebView);
        DownloadTaskManager.getInstance().setNetFriend(new NCGNetFriendProxy(this));

        final String url = getIntent().getStringExtra("url");
        // Without a start URL there is nothing to show, so the activity closes at once.
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }

        // Returns before any load, so the page stays empty until the user retries and `reload`
        // rebuilds the activity.
        if (!HttpUtils.netIsAvailable()) {
            setBaseTitle("网络不可用");
            if (tipsHelper != null) {
                tipsHelper.set(UIHelper.getNetworkUnavailableImg(), "加载失败，请点击重试");
                tipsHelper.setRootViewClickLister(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tipsHelper.hide();
                        reload();
                    }
                });
                tipsHelper.setSolutionClickLister(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NetworkUnavailableActivity.launch(NCGWebViewActivity.this);
                    }
                });
                tipsHelper.show();
            }
            return;
        }

        if (QsbkApp.isUserLogin()) {
            // The callback checks `isFinishing` because it may arrive after the user has left.
            NCG.getCode(new NCG.OnCodeGetListener() {
                @Override
                public void onCodeGet(NCGResult ncgResult) {
                    if (isFinishing()) return;
                    mNcgResult = ncgResult;
                    if (mNcgResult != null) {
                        Uri.Builder builder = new Uri.Builder();
                        // If parsing fails, the builder stays blank and only the code parameter is
                        // loaded.
                        try {
                            builder = Uri.parse(url).buildUpon();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        builder.appendQueryParameter("code", mNcgResult.code);
                        mWebView.loadUrl(builder.toString());
                    }
                }

                @Override
                public void onError(String msg) {
                    if (isFinishing() || tipsHelper == null) return;
                    tipsHelper.set(UIHelper.getNetworkUnavailableImg(), "加载失败，请点击重试");
                    tipsHelper.setRootViewClickLister(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            tipsHelper.hide();
                            reload();
                        }
                    });
                    tipsHelper.show();
                }
            });
        } else {
            mWebView.loadUrl(url);
        }

    }

    /**
     * Recreation reruns `init` with the same intent, which repeats the network check, the code
     * fetch and the bridge registration.
     */
    private void reload() {
        recreate();
    }

    @Override
    protected void onResume() {
        super.onResume();
        NCGCenter.get().getBridgeManager(this).notifyUIResume();
        // A new subscription is made on each resume and paired with disposal in `onPause`.
        mDisposable = RxBusUtils.receive(RxBusUtils.Tag.BUS_EVENT_NCG_DOWNLOAD_UPDATE, mReceiver);
    }

    @Override
    protected void onPause() {
        super.onPause();
        NCGCenter.get().getBridgeManager(this).notifyUIPause();
        mDisposable.dispose();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        NCGCenter.get().getBridgeManager(this).notifyUIDestroy();
        DownloadTaskManager.getInstance().setGameDownLoadListener(null);
    }

    /**
     * JavaScript is required for the bridge. DOM storage, database and an 8 MiB app cache in the
     * cache directory keep page state. On API 21 and above, mixed content is allowed in
     * compatibility mode.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void setWebSettings(Context context, WebSettings settings) {

        settings.setJavaScriptEnabled(true);//noinspection all
        settings.setDomStorageEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setAppCacheMaxSize(8 * 1024 * 1024);
        String appCachePath = context.getCacheDir().getPath();
        settings.setAppCachePath(appCachePath);
        settings.setAllowFileAccess(true);
        settings.setAppCacheEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setSupportZoom(true);
        settings.setGeolocationEnabled(true);
        settings.setDatabaseEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
    }

    @Override
    public void onBackPressed() {
        // Back walks the page history before leaving the activity.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_ncg_web_view;
    }

    @Override
    protected CharSequence getCustomTitle() {
        return "游戏中心";
    }

    @Override
    protected boolean useTheNewActionBar() {
        return true;
    }
}
