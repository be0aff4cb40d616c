package qsbk.app.core.web.ui;

import android.content.Context;
import android.content.Intent;

import qsbk.app.core.R;

/**
 * A web page over the whole screen, without title bar, closed after its show time if one is given.
 */
public class FullScreenWebActivity extends WebActivity {

    private final Runnable mFinishRunnable = new Runnable() {
        @Override
        public void run() {
            finish();
        }
    };

    public static void launch(Context context, String url) {
        launch(context, url, 0);
    }

    /**
     * @param showTime milliseconds until the page closes itself, 0 to stay
     */
    public static void launch(Context context, String url, long showTime) {
        Intent intent = new Intent(context, FullScreenWebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("showTime", showTime);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.core_webview_activity_fullscreen;
    }

    @Override
    protected void attachSlidr() {
    }

    @Override
    protected void initData() {
        super.initData();
        long showTime = getIntent().getLongExtra("showTime", 0);
        if (showTime > 0) {
            postDelayed(mFinishRunnable, showTime);
        }
    }

    @Override
    protected boolean isStatusBarTransparent() {
        return true;
    }
}
