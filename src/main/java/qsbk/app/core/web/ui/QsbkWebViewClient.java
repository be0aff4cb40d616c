/*
 * Decides for each navigation whether the WebView loads it itself or hands it to another app.
 */
package qsbk.app.core.web.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import qsbk.app.core.utils.LogUtils;

/**
 * Loads http(s) links in the view and hands other schemes to the apps that open them.
 */
public class QsbkWebViewClient extends WebViewClient {

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning false lets the WebView load null, http and https URLs itself.
        if (url == null || url.startsWith("http://") || url.startsWith("https://")) {
            return false;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // The flag is needed because the view's context may not be an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            view.getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtils.e("QsbkWebViewClient", "no app for " + url);
        }
        // Returns true even when no app handled the scheme, so the page never tries to load it.
        return true;
    }
}
