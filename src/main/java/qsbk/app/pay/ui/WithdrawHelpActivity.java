/*
 * Shows a help web page in an embedded WebView inside a pull-to-refresh layout. initData reads the
 * page address from the launching intent and appends the app name as a query parameter. It then
 * loads the page once the view's queue runs, and again on each pull. loadUrl applies the WebView
 * settings, starts the load and installs a client whose callbacks stop the refresh spinner. The
 * back key steps back through the WebView's history before leaving the screen.
 */
package qsbk.app.pay.ui;

import android.content.Intent;
import android.net.http.SslError;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.r0adkll.slidr.Slidr;

import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.ToastUtil;
import qsbk.app.pay.R;

public class WithdrawHelpActivity extends BaseActivity {
    private WebView wv_help;
    private boolean isLoaded = false;
    private String mUrl;
    private SwipeRefreshLayout refresher;

    @Override
    protected int getLayoutId() {
        return R.layout.pay_withdraw_help;
    }

    @Override
    protected void initView() {
        wv_help = (WebView) $(R.id.wv_help);
        refresher = (SwipeRefreshLayout) $(R.id.refresher);
        setTitle(getString(R.string.pay_withdraw_help));
        // Called before the window background and swipe-to-close setup.
        setUp();
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        Slidr.attach(this, AppUtils.getEdgeSlidrConfig());
    }

    @Override
    protected void initData() {
        try {
            // Queued before mUrl is assigned, but it runs later on the main thread, after initData
            // returns. It therefore sees the final mUrl, including the appname parameter.
            refresher.post(new Runnable() {
                @Override
                public void run() {
                    loadUrl(mUrl);
                }
            });

            Intent intent = getIntent();
            if (intent != null) {
                mUrl = intent.getStringExtra("url");
                // Runs only when an intent exists; otherwise mUrl stays null and both loadUrl
                // calls do nothing.
                addDefaultParams();
            }
        } catch (Exception e) {
            ToastUtil.Long(R.string.withdraw_web_wrong);
        }

        refresher.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadUrl(mUrl);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key while the page has history, so the screen closes only from the
        // first page.
        if (keyCode == KeyEvent.KEYCODE_BACK && wv_help.canGoBack()) {
            wv_help.goBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    private void loadUrl(String url) {
        // A missing address means no load and no spinner.
        if (null == url) return;
        refresher.setRefreshing(true);
        WebSettings webSettings = wv_help.getSettings();
        // Bypasses the cache so a pull-to-refresh always fetches the page from the network.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setJavaScriptEnabled(true);
        wv_help.loadUrl(url);
        VdsAgent.loadUrl(wv_help, url);
        // Replaced on every call, so each refresh installs a fresh client.
        wv_help.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Keeps every followed link inside this WebView; returning true stops the system
                // from handling it.
                view.loadUrl(url);
                VdsAgent.loadUrl(view, url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                isLoaded = true;
                refresher.setRefreshing(false);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                refresher.setRefreshing(false);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                refresher.setRefreshing(false);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // A page with a certificate error is not shown; the load is cancelled.
                handler.cancel();
            }
        });
    }

    /**
     * Appends the app name to mUrl with the right separator: an address without "?" gets
     * "?appname=", one that already has a query gets "&appname=". An empty or null mUrl is left as
     * it is.
     */
    public void addDefaultParams() {
        if (!TextUtils.isEmpty(mUrl)) {
            if (mUrl.contains("?")) {
                mUrl = mUrl + "&appname=" + getString(qsbk.app.core.R.string.app_name);
            } else {
                mUrl = mUrl + "?appname=" + getString(qsbk.app.core.R.string.app_name);
            }
        }
    }
}
