/*
 * Shows a topic's event link in a web view inside its own activity, with a title and a close
 * control. launch passes the event as a serializable extra and does nothing when it has no link.
 * onCreate reads the event back and finishes at once if it is missing. Back steps through the web
 * history before closing, and the web view is destroyed with the activity.
 */
package qsbk.app.business.event;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import qsbk.app.R;
import qsbk.app.core.net.UrlConstants;
import qsbk.app.model.qarticle.QiushiTopic;

/**
 * A topic's event page in a floating window over the list.
 */
public class EventWindowActivity extends Activity {

    private static final String KEY_EVENT = "event_window";

    private WebView mWebView;

    public static void launch(Context context, QiushiTopic.EventWindow eventWindow) {
        if (context == null || eventWindow == null || TextUtils.isEmpty(eventWindow.link)) {
            return;
        }
        Intent intent = new Intent(context, EventWindowActivity.class);
        intent.putExtra(KEY_EVENT, eventWindow);
        // Starting an activity from a context that is not an Activity, such as the application,
        // requires FLAG_ACTIVITY_NEW_TASK, or Android throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QiushiTopic.EventWindow eventWindow = (QiushiTopic.EventWindow) getIntent().getSerializableExtra(KEY_EVENT);
        // This is checked again because the activity can be started by an intent that did not come
        // through launch.
        if (eventWindow == null || TextUtils.isEmpty(eventWindow.link)) {
            finish();
            return;
        }
        setContentView(R.layout.activity_event_window);
        ((TextView) findViewById(R.id.event_window_title)).setText(eventWindow.title);
        findViewById(R.id.event_window_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mWebView = findViewById(R.id.event_window_web);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        // A plain WebViewClient makes link clicks load inside this web view rather than in an
        // outside browser.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.loadUrl(UrlConstants.resolve(eventWindow.link));
    }

    @Override
    public void onBackPressed() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // mWebView is still null when onCreate finished early, hence the check.
        if (mWebView != null) {
            mWebView.destroy();
        }
        super.onDestroy();
    }
}
