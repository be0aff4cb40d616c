/*
 * Reads the anchor's uid and source from a circle article's share link and opens LivePullActivity
 * for them; a missing article, link or uid means nothing is launched.
 */
package qsbk.app.live;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import qsbk.app.live.ui.LivePullActivity;
import qsbk.app.model.qycircle.CircleArticle;

/**
 * Opens the live room a shared circle article points to; its share link carries the anchor as
 * the query parameters "uid" and "source".
 */
public class LivePullLauncher {
    private final Context mContext;

    private LivePullLauncher(Context context) {
        mContext = context;
    }

    public static LivePullLauncher from(Context context) {
        return new LivePullLauncher(context);
    }

    public void doLaunch(int from, CircleArticle article) {
        if (article == null || TextUtils.isEmpty(article.shareLink)) {
            return;
        }
        Uri uri = Uri.parse(article.shareLink);
        String uid = uri.getQueryParameter("uid");
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        // Source defaults to 2 when the link has none or it is not all digits: ?uid=123&source=5
        // launches with source 5, while ?uid=123&source=x uses 2.
        long source = 2;
        String sourceText = uri.getQueryParameter("source");
        if (!TextUtils.isEmpty(sourceText) && TextUtils.isDigitsOnly(sourceText)) {
            source = Long.parseLong(sourceText);
        }
        // A from value of 0 is passed on as "circle", and any other value as its decimal text.
        LivePullActivity.launch(mContext, uid, source, null, from == 0 ? "circle" : String.valueOf(from));
    }
}
