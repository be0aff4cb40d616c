/*
 * Shows the password-recovery web page in a WebView with JavaScript and zoom controls enabled. The
 * page URL is built from the top-level domain plus a query tail holding the device's Android ID
 * and the app version. Each link the page opens is loaded again with that same tail added.
 */
package qsbk.app.me.settings.account;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.growingio.android.sdk.autoburry.VdsAgent;

import qsbk.app.Constants;
import qsbk.app.R;
import qsbk.app.activity.base.BaseActionBarActivity;
import qsbk.app.utils.DeviceUtils;
import qsbk.app.utils.UIHelper;
import qsbk.app.utils.UriUtil;

public class FindPasswordActivity extends BaseActionBarActivity {
	protected String urlTail;

	protected void init(Bundle savedInstanceState) {
		// This must run first because it sets urlTail and webview, which the next lines read.
		initWidget();
		String url = String.format("https://www.%s/new4/fetchpass?%s", UriUtil.withoutLastSlash(Constants.TOP_LEVEL_DOMAIN), urlTail);
		webview.loadUrl(url);
		VdsAgent.loadUrl(webview, url);
	}

	protected void initWidget() {
		urlTail = "uuid=" + DeviceUtils.getAndroidId() + "&Source=android_" + Constants.localVersionName;
		webview = findViewById(R.id.about);
		webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webview.getSettings().setBuiltInZoomControls(true); // 显示放大缩小
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setWebViewClient(MyWebViewClient);
	}

	@Override
	public void finish() {
		// Closes the soft keyboard before the screen finishes.
		UIHelper.hideKeyboard(this);
		super.finish();
	}
	
	@Override
	protected String getCustomTitle() {
		return "忘记密码";
	}

    @Override
    protected int getContentViewId() {
        return R.layout.about;
    }

	@Override
	protected boolean needNewActionBar() {
		return true;
	}
	

	WebView webview;
	WebViewClient MyWebViewClient = new WebViewClient() {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// A link such as ...?a=1 becomes ...?a=1&uuid=<id>&Source=android_<version>.
			String newUrl = url + "&" + urlTail;
			view.loadUrl(newUrl);
			VdsAgent.loadUrl(view, newUrl);
			return false;
		}
	};
}
