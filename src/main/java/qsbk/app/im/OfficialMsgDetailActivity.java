package qsbk.app.im;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import qsbk.app.R;
import qsbk.app.activity.base.BaseActionBarActivity;
import qsbk.app.common.widget.TipsHelper;
import qsbk.app.core.net.UrlConstants;

/**
 * The web page of an official message (the "url" extra, titled by "title"), with a load progress
 * bar; the page's own title replaces it once it arrives.
 */
public class OfficialMsgDetailActivity extends BaseActionBarActivity {

    protected Intent mIntent;
    protected String mUrl;
    protected WebView mWebView;
    protected ProgressBar progressBar;
    protected View fake_action_bar;
    protected FrameLayout fl_video;
    protected TipsHelper tipsHelper;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_official_msg_detail;
    }

    @Override
    protected boolean needNewActionBar() {
        return true;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        initWidget();
        init();
        _setTitle(mIntent.getStringExtra("title"));
        loadUrl(mUrl);
    }

    protected void initWidget() {
        mIntent = getIntent();
        mUrl = mIntent.getStringExtra("url");
        mWebView = findViewById(R.id.webview);
        progressBar = findViewById(R.id.progress);
        fake_action_bar = findViewById(R.id.fake_action_bar);
        fl_video = findViewById(R.id.fl_video);
    }

    protected void init() {
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                progressBar.setVisibility(newProgress == 100 ? View.INVISIBLE : View.VISIBLE);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                _setTitle(title);
            }
        });
    }

    protected void loadUrl(String url) {
        mWebView.loadUrl(UrlConstants.resolve(url));
    }

    protected void reload() {
        loadUrl(mUrl);
    }

    protected void _setTitle(String title) {
        setBaseTitle(title);
    }

    /**
     * Colours the status bar like the action bar.
     */
    protected void enableSystembarTint() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.official_bar));
        }
    }

    @Override
    protected void onDestroy() {
        mWebView.destroy();
        super.onDestroy();
    }
}
