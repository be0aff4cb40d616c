/*
 * Shows a page in a WebView with JavaScript, DOM storage and a private database path enabled.
 * launch packs url, title and type into the intent. init sets up widgets, configures the WebView,
 * clears the title, then loads mUrl. loadUrl shows retry tips when the network is unavailable;
 * otherwise it clears session cookies and loads the page, adding a token header for logged-in
 * users. The chrome client drives the progress bar and page title, and toggles the fake action bar
 * for full-screen video.
 */
package qsbk.app.im;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.HashMap;
import java.util.Map;

import qsbk.app.QsbkApp;
import qsbk.app.core.web.ui.QsbkWebViewClient;
import qsbk.app.business.network_unavailable.NetworkUnavailableActivity;
import qsbk.app.common.widget.FullVideoChromeClient;
import qsbk.app.common.widget.TipsHelper;
import qsbk.app.pay.R;
import qsbk.app.utils.HttpUtils;
import qsbk.app.utils.UIHelper;

public class GameWebViewActivity extends OfficialMsgDetailActivity {
	private String type;

	/**
	 * A non-Activity context such as the application context needs FLAG_ACTIVITY_NEW_TASK to start
	 * an activity.
	 */
	public static void launch(Context context, String url, String title, String type) {
		Intent intent = new Intent(context, GameWebViewActivity.class);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		intent.putExtra("url", url);
		intent.putExtra("title", title);
		intent.putExtra("type", type);
		context.startActivity(intent);
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		setActionbarBackable();
		enableSystembarTint();
		initWidget();
		init();
		// The empty title is later replaced by onReceivedTitle once the page reports its own
		// title.
		_setTitle("");
		loadUrl(mUrl);
	}

	@Override
	protected void initWidget() {
		super.initWidget();
		tipsHelper = new TipsHelper(findViewById(R.id.tips));
		// Reads the extra set by launch; it is null if the activity was started without it.
		type = mIntent.getStringExtra("type");
	}

	@Override
	protected void init() {
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setDomStorageEnabled(true);//启用 DomStorage Api
		mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		mWebView.setWebViewClient(new QsbkWebViewClient());
		//启动硬件加速
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			getWindow().setFlags(android.view.WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, android.view.WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		}

		// getDir creates the private "database" directory if needed, giving the WebView a place
		// for its web database files.
		String dir = this.getApplicationContext().getDir("database", Context.MODE_PRIVATE)
				.getPath();

		mWebView.getSettings().setDatabaseEnabled(true);
		mWebView.getSettings().setDatabasePath(dir);

		mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

		FullVideoChromeClient chromeClient = new FullVideoChromeClient() {
			@Override
			public Activity getActivity() {
				return GameWebViewActivity.this;
			}

			@Override
			public WebView getWebView() {
				return mWebView;
			}

			@Override
			public FrameLayout getVideoContaner() {
				return fl_video;
			}

			@Override
			public void setActionbarVisible(boolean isShow) {
				// INVISIBLE rather than GONE keeps the bar's layout space while full-screen video
				// hides it.
				if (isShow) {
					fake_action_bar.setVisibility(View.VISIBLE);
					VdsAgent.onSetViewVisibility(fake_action_bar, View.VISIBLE);
				} else {
					fake_action_bar.setVisibility(View.INVISIBLE);
					VdsAgent.onSetViewVisibility(fake_action_bar, View.INVISIBLE);
				}

			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				VdsAgent.onProgressChangedStart(view, newProgress);
				super.onProgressChanged(view, newProgress);
				progressBar.setProgress(newProgress);
				// The bar hides only at 100; any lower value, such as 40, keeps it visible.
				int visibility = newProgress == 100 ? View.INVISIBLE : View.VISIBLE;
				progressBar.setVisibility(visibility);
				VdsAgent.onSetViewVisibility(progressBar, visibility);
				VdsAgent.onProgressChangedEnd(view, newProgress);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				_setTitle(title);
			}

		};
		mWebView.setWebChromeClient(chromeClient);
		VdsAgent.setWebChromeClient(mWebView, chromeClient);
	}

	@Override
	protected void loadUrl(String url) {
		// A null or empty URL is rejected before the network check, so nothing is shown.
		if (TextUtils.isEmpty(url)) {
			throw new IllegalArgumentException();
		}
		boolean netIsAvailable = HttpUtils.netIsAvailable();
		// When offline nothing is loaded: tapping the tips hides them and calls reload(), and the
		// solution link opens NetworkUnavailableActivity.
		if (!netIsAvailable) {
			setBaseTitle("网络不可用");
			if (tipsHelper != null) {
				tipsHelper.set(UIHelper.getNetworkUnavailableImg(), "加载失败，请点击重试");
				tipsHelper.setRootViewClickLister(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						VdsAgent.onClick(this, v);
						tipsHelper.hide();
						reload();
					}
				});
				tipsHelper.setSolutionClickLister(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						VdsAgent.onClick(this, v);
						NetworkUnavailableActivity.launch(GameWebViewActivity.this);
					}
				});
				tipsHelper.show();
			}
		} else {
			// createInstance must run before the CookieSyncManager.getInstance() calls below.
			CookieSyncManager.createInstance(this);
			CookieManager manage = CookieManager.getInstance();
			manage.setAcceptCookie(true);
			// Session cookies are dropped before each load so a previous session's state does not
			// carry into this page.
			manage.removeSessionCookie();
			if (!QsbkApp.isUserLogin()) {
				mWebView.loadUrl(url);
				VdsAgent.loadUrl(mWebView, url);
				CookieSyncManager.getInstance().sync();
			} else {
				// Logged-in users also send their login token as a "token" request header.
				CookieSyncManager.getInstance().sync();
				Map<String, String> extraHeaders = new HashMap<String, String>();
				extraHeaders.put("token", QsbkApp.getLoginUserInfo().token);
				mWebView.loadUrl(url, extraHeaders);
				VdsAgent.loadUrl(mWebView, url, extraHeaders);
			}

		}
	}
}
