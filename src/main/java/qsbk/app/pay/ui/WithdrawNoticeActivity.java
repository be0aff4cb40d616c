/*
 * Shows a system notice web page in an embedded WebView inside a pull-to-refresh layout. initData
 * reads the address from the launching intent as it is. It loads the page once the view's queue
 * runs, and again on each pull. loadUrl applies the WebView settings, starts the load and installs
 * a client whose callbacks stop the refresh spinner. The back key walks the WebView history before
 * closing.
 */
package qsbk.app.pay.ui;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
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

public class WithdrawNoticeActivity extends BaseActivity {
    private WebView wv_notice;
    private boolean isLoaded = false;
    private String mUrl;
    private SwipeRefreshLayout refresher;

    @Override
    protected int getLayoutId() {
        return R.layout.pay_withdraw_notice_activity;
    }

    @Override
    protected void initView() {
        wv_notice = (WebView) $(R.id.wv_notice);
        refresher = (SwipeRefreshLayout) $(R.id.refresher);
        setTitle(getString(R.string.pay_withdraw_system_notice));
        setUp();
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        Slidr.attach(this, AppUtils.getEdgeSlidrConfig());
    }

    @Override
    protected void initData() {
        try {
            // Queued before mUrl is read from the intent; it runs later on the main thread, so it
            // uses the value assigned below.
            refresher.post(new Runnable() {
                @Override
                public void run() {
                    loadUrl(mUrl);
                }
            });

            Intent intent = getIntent();
            if (intent != null) {
                // No extra, or no intent, leaves mUrl null, and then loadUrl returns without
                // loading.
                mUrl = intent.getStringExtra("url");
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
        // Back goes to the previous notice page while one exists; only then does the activity
        // handle the key.
        if (keyCode == KeyEvent.KEYCODE_BACK && wv_notice.canGoBack()) {
            wv_notice.goBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    private void loadUrl(String url) {
        // Ignores a null address, so the spinner is never started without a load.
        if (null == url) return;
        refresher.setRefreshing(true);
        WebSettings webSettings = wv_notice.getSettings();
        // Disables caching so each refresh fetches fresh content.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setJavaScriptEnabled(true);
        wv_notice.loadUrl(url);
        VdsAgent.loadUrl(wv_notice, url);
        // Installed anew on each call; its callbacks end the spinner on finish or on a load or
        // HTTP error.
        wv_notice.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Follows links inside this WebView instead of handing them to another app.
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
        });
    }
}
