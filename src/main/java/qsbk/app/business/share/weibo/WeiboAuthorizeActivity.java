package qsbk.app.business.share.weibo;

import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import qsbk.app.activity.base.BaseWebviewActivity;
import qsbk.app.business.share.utils.ShareCommonHelper;
import qsbk.app.business.share.utils.ShareUrl;
import qsbk.app.common.widget.CommonWebView;
import qsbk.app.utils.SharePreferenceUtils;

/**
 * The platform's authorize page. When it redirects back with an access token, the token is kept
 * as "access_token=..&expires_in=<expiry ms>" under the user's key for the platform, and the
 * screen ends with the "resultCode" extra as its result.
 */
public class WeiboAuthorizeActivity extends BaseWebviewActivity {

    @Override
    protected String getUrl() {
        return ShareUrl.weiboUrl;
    }

    @Override
    protected String getCustomTitle() {
        return "授权";
    }

    @Override
    protected void initWebView(CommonWebView webView) {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url.replace('#', '?'));
                String token = uri.getQueryParameter("access_token");
                if (token == null) {
                    return false;
                }
                long expiresIn = Long.parseLong(uri.getQueryParameter("expires_in"));
                String key = "sina".equals(getIntent().getStringExtra("target"))
                        ? ShareCommonHelper.getSinaAccessToken() : ShareCommonHelper.getQQAccessToken();
                SharePreferenceUtils.setSharePreferencesValue(key,
                        "access_token=" + token + "&expires_in=" + (System.currentTimeMillis() + expiresIn * 1000));
                setResult(getIntent().getIntExtra("resultCode", RESULT_CANCELED));
                finish();
                return true;
            }
        });
    }
}
