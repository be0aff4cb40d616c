/*
 * Turns a link into the screen it names. navigateToActivity sets the trimmed link as the intent
 * data and starts this activity. onCreate passes the data to route and then always finishes, so
 * this screen never stays visible. route sends web links to the in-app browser and sends other
 * foreign schemes to the main screen. Otherwise it switches on the host and reads the first path
 * segment, the raw tail of the link or query parameters as each target needs.
 */
package qsbk.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.List;

import qsbk.app.QsbkApp;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.im.GameWebViewActivity;
import qsbk.app.me.userhome.UserHomeActivity;
import qsbk.app.model.qarticle.QiushiTopic;
import qsbk.app.qarticle.detail.SingleArticle;
import qsbk.app.activity.dialog.NoticeDialog;
import qsbk.app.qarticle.topic.QiushiTopicActivity;

/**
 * The router for the app's deep links ("mqsbk://...", from pushes, banners, notices and profile
 * entries) and for plain web links:
 * <ul>
 * <li>mqsbk://main[?tab=tab_xxx] - the main screen (a tab of it)</li>
 * <li>mqsbk://web/&lt;url&gt; and http(s) links - the in-app browser</li>
 * <li>mqsbk://game/&lt;url&gt; - the game page; mqsbk://gamecenter - the game centre</li>
 * <li>mqsbk://liveRoom?live_user_id=..&amp;origin=.. - a live room</li>
 * <li>mqsbk://article/&lt;id&gt;, mqsbk://topic/&lt;id&gt;, mqsbk://user/&lt;id&gt; - a post, a topic, a user</li>
 * <li>mqsbk://wallet - the wallet</li>
 * <li>mqsbk://history, mqsbk://blackhouse - the browse history, the black house</li>
 * <li>mqsbk://medal, mqsbk://task, mqsbk://collection - the user's medals, tasks, collected posts</li>
 * <li>mqsbk://appeal/&lt;articleId&gt;, mqsbk://notice?btn=..&amp;image=..&amp;link=.. - the appeal screen, the notice popup</li>
 * </ul>
 * Anything else opens the main screen.
 */
public class RedirectActivity extends Activity {
    public static final String SCHEME = "mqsbk";

    public static void navigateToActivity(String link) {
        navigateToActivity(QsbkApp.mContext, link);
    }

    public static void navigateToActivity(Context context, String link) {
        // A null context or an empty link starts nothing. Trimming keeps stray spaces out of the
        // scheme and host.
        if (context == null || TextUtils.isEmpty(link)) {
            return;
        }
        Intent intent = new Intent(context, RedirectActivity.class);
        intent.setData(Uri.parse(link.trim()));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri = getIntent().getData();
        if (uri != null) {
            route(uri);
        } else {
            MainActivity.launch(this, MainActivity.TAB_QIUSHI, -1);
        }
        // Finishing right after the hand-off leaves only the target screen on the back stack.
        finish();
    }

    private void route(Uri uri) {
        String scheme = uri.getScheme();
        // The scheme checks ignore case, but the host switch below matches exact case, so
        // "liveRoom" must keep its capital R.
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            SimpleWebActivity.launch(this, uri.toString());
            return;
        }
        // A missing host becomes empty, because a switch on a null string would throw; empty falls
        // to the default branch.
        String host = uri.getHost() == null ? "" : uri.getHost();
        // Any other scheme, including a link with no scheme at all, opens the main screen.
        if (!SCHEME.equalsIgnoreCase(scheme)) {
            MainActivity.launch(this, MainActivity.TAB_QIUSHI, -1);
            return;
        }
        switch (host) {
            case "web":
                SimpleWebActivity.launch(this, getTail(uri, "web"));
                break;
            case "game":
                GameWebViewActivity.launch(this, getTail(uri, "game"), "", "web_game");
                break;
            case "gamecenter":
                qsbk.app.business.game.ncg.NCG.openGameCenter(this);
                break;
            case "liveRoom":
                openLiveRoom(uri);
                break;
            case "article":
                // An article or user link without an id opens nothing, and this activity simply
                // closes.
                if (!TextUtils.isEmpty(getFirstSegment(uri))) {
                    SingleArticle.launch(this, getFirstSegment(uri));
                }
                break;
            case "topic":
                try {
                    // Integer.parseInt throws NumberFormatException on a null or non-numeric id,
                    // so a bad topic link falls back to the main screen.
                    QiushiTopicActivity.Launch(this, new QiushiTopic(Integer.parseInt(getFirstSegment(uri))));
                } catch (NumberFormatException e) {
                    MainActivity.launch(this, MainActivity.TAB_QIUSHI, -1);
                }
                break;
            case "user":
                if (!TextUtils.isEmpty(getFirstSegment(uri))) {
                    UserHomeActivity.launch(this, getFirstSegment(uri));
                }
                break;
            case "wallet":
                qsbk.app.me.wallet.WalletActivity.launch(this);
                break;
            case "history":
                qsbk.app.me.history.HistoryActivity.launchActivity(this);
                break;
            case "blackhouse":
                qsbk.app.me.BlackHouseActivity.launchActivity(this);
                break;
            case "medal":
                // Medals need the logged-in user's id. When nobody is logged in, the link does
                // nothing.
                if (QsbkApp.isUserLogin()) {
                    qsbk.app.me.MedalListActivity.launch(this, QsbkApp.getLoginUserInfo().userId, true);
                }
                break;
            case "task":
                qsbk.app.live.ui.task.UserTaskActivity.launch(this);
                break;
            case "collection":
                startActivity(new Intent(this, qsbk.app.me.userhome.ManageQiuShiActivity.class).putExtra("isFromCollect", true));
                break;
            case "appeal":
                // The first path segment is passed as-is and is null when the link has no path.
                startActivity(new Intent(this, UserRevokeActivity.class).putExtra("articleId", getFirstSegment(uri)));
                break;
            case "notice":
                NoticeDialog.launch(this, uri.getQueryParameter("btn"), uri.getQueryParameter("image"), uri.getQueryParameter("link"));
                break;
            default:
                String tab = uri.getQueryParameter("tab");
                MainActivity.launch(this, TextUtils.isEmpty(tab) ? MainActivity.TAB_QIUSHI : tab, -1);
                break;
        }
    }

    /**
     * The rest of the link after "mqsbk://host/", kept whole (it is itself a link).
     */
    private static String getTail(Uri uri, String host) {
        String link = uri.toString();
        int start = link.indexOf(host + "/");
        return start < 0 ? "" : link.substring(start + host.length() + 1);
    }

    private static String getFirstSegment(Uri uri) {
        List<String> segments = uri.getPathSegments();
        // Returns null rather than an empty string for an empty path, which is why callers test
        // with TextUtils.isEmpty.
        return segments == null || segments.isEmpty() ? null : segments.get(0);
    }

    private void openLiveRoom(Uri uri) {
        String userId = uri.getQueryParameter("live_user_id");
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        // origin stays 0 when the parameter is missing or not a number, since Long.parseLong
        // throws NumberFormatException on null as well.
        long origin = 0;
        try {
            origin = Long.parseLong(uri.getQueryParameter("origin"));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        AppUtils.getInstance().getUserInfoProvider().toLive(this, userId, origin);
    }
}
