package qsbk.app.activity.base;

import android.os.Bundle;

import qsbk.app.R;
import qsbk.app.common.widget.CommonWebView;
import qsbk.app.core.net.UrlConstants;

/**
 * A titled web page. The url and title come from the "customer_url" and "customer_title" extras
 * unless a subclass gives its own.
 */
public class BaseWebviewActivity extends BaseActivity {

    protected CommonWebView mWebView;

    protected String getUrl() {
        return getIntent().getStringExtra("customer_url");
    }

    protected String getCustomTitle() {
        return getIntent().getStringExtra("customer_title");
    }

    protected void initWebView(CommonWebView webView) {
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_base_webview;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setTitle(getCustomTitle());
        mWebView = findViewById(R.id.webview);
        initWebView(mWebView);
        mWebView.loadUrl(UrlConstants.resolve(getUrl()));
    }

    @Override
    protected void onDestroy() {
        mWebView.destroy();
        super.onDestroy();
    }
}
