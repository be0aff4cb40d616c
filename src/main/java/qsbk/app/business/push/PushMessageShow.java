package qsbk.app.business.push;

import qsbk.app.activity.base.BaseWebviewActivity;

/**
 * The web page a push (or a score-rules link) opens: the page is the "id" extra that setOpenURL
 * gives, titled by the "title" extra.
 */
public class PushMessageShow extends BaseWebviewActivity {

    public static String setOpenURL(String url) {
        return url;
    }

    @Override
    protected String getUrl() {
        return getIntent().getStringExtra("id");
    }

    @Override
    protected String getCustomTitle() {
        return getIntent().getStringExtra("title");
    }
}
