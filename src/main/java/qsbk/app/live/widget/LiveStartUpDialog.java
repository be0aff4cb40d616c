/*
 * Centered dialog hosting a web page whose script can call native plugins through JavaScript
 * prompts. initView sets up a transparent web view bound to the shared plugin map, with a chrome
 * client that intercepts prompts carrying the native-call prefix; initData loads the URL with the
 * default headers. The dialog also acts as the WebInterface host, passing activity requests to the
 * activity it was built with, and destroys the web view when dismissed.
 */
package qsbk.app.live.widget;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.Map;

import org.json.JSONObject;

import qsbk.app.core.net.NetRequest;
import qsbk.app.core.web.NativeJsPluginManager;
import qsbk.app.core.web.js.ExposeApi;
import qsbk.app.core.web.plugin.Plugin;
import qsbk.app.core.web.ui.QsbkWebChromeClient;
import qsbk.app.core.web.ui.QsbkWebView;
import qsbk.app.core.web.ui.QsbkWebViewClient;
import qsbk.app.core.web.ui.WebInterface;
import qsbk.app.core.widget.BaseDialog;
import qsbk.app.live.R;

public class LiveStartUpDialog extends BaseDialog implements WebInterface {
    private Activity   mActivity;
    private QsbkWebView mWebView;
    private String     mWebUrl;

    public LiveStartUpDialog(Activity activity,String url) {
        super(activity);
        this.mActivity = activity;
        this.mWebUrl = url;
    }

    public LiveStartUpDialog(Activity activity, int theme,String url) {
        super(activity, theme);
        this.mActivity = activity;
        this.mWebUrl = url;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.live_start_up_dialog;
    }

    @Override
    protected float getDimAmount() {
        return 0.6f;
    }

    @Override
    protected int getGravity() {
        return Gravity.CENTER;
    }

    @Override
    protected void initView() {
        setUp();
        mWebView = findViewById(R.id.webview);
        // Color 0 is fully transparent, so the dialog background shows through the page.
        mWebView.setBackgroundColor(0);
        mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        mWebView.init(this, NativeJsPluginManager.getInstance().getPluginMap());
        final ExposeApi webExportApi = mWebView.getExposeApi();
        mWebView.setWebViewClient(new QsbkWebViewClient());
        QsbkWebChromeClient chromeClient = new QsbkWebChromeClient() {
            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                if (message.startsWith("__native_call=>")) {
                    // The prefix is 15 characters long, so substring(15) leaves the JSON call
                    // description.
                    String callInfo = message.substring(15);
                    try {
                        JSONObject callInfoObject = new JSONObject(callInfo);
                        String method = callInfoObject.optString("method");
                        String module = callInfoObject.optString("modul");
                        // A method or modul value of close dismisses the dialog before the call is
                        // passed on.
                        if ("close".equals(method)||"close".equals(module)) {
                            dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    webExportApi.callByCallInfo(callInfo);
                    // Confirming and returning true tells the web view the prompt was handled, so
                    // no prompt dialog appears; prompts without the prefix get the default
                    // handling.
                    result.confirm();
                    return true;
                }
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                VdsAgent.onProgressChangedStart(view, newProgress);
                super.onProgressChanged(view, newProgress);
                VdsAgent.onProgressChangedEnd(view, newProgress);
            }
        };
        mWebView.setWebChromeClient(chromeClient);
        VdsAgent.setWebChromeClient(mWebView, chromeClient);
    }

    @Override
    public void setFocusPlugin(Plugin focusPlugin) {

    }

    @Override
    public void startActivityForResult(Plugin fromPlugin, Intent intent, int requestCode) {
        // The requesting plugin is not tracked; the result goes to the host activity's
        // onActivityResult.
        mActivity.startActivityForResult(intent, requestCode);
    }

    @Override
    public Activity getCurActivity() {
        return mActivity;
    }

    @Override
    public void dismiss() {
        // Relies on initView having run, since mWebView is only assigned there.
        mWebView.onDestroy();
        super.dismiss();
    }

    @Override
    protected void initData() {
        String url = NetRequest.handleRequestUrl(mWebUrl);
        // The flag passed is true when handleRequestUrl changed the URL.
        Map<String, String> headers = NetRequest.getDefaultWebHeaders(!mWebUrl.equals(url));
        mWebView.loadUrl(url,headers);
        VdsAgent.loadUrl(mWebView, url, headers);
    }
}
