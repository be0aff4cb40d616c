/*
 * Records that an article was shown, sending one impression to the app's Statistic events and one
 * to a separate stats SDK. The shared instance is created lazily by getInstance. The five-argument
 * onReport works out the auto-play and sound flags from the article type and user settings, then
 * hands off to the six-argument overload, which builds both payloads. The group and follow
 * booleans become a word tag for the first channel and a numeric code for the second.
 */
package qsbk.app.business.service;

import android.text.TextUtils;

import com.cytatro.statsdk.StatSDK;

import qsbk.app.QsbkApp;
import qsbk.app.model.qarticle.Article;
import qsbk.app.utils.Statistic;
import qsbk.app.utils.VideoLoadConfig;

/**
 * 用于管理文章上报
 */

public class ArticleShowManager {
    private static final String TAG = ArticleShowManager.class.getSimpleName();
    private static ArticleShowManager sArticleShowManager;

    private void init() {
    }

    /**
     * The outer check skips the lock once the instance exists; the inner check stops two threads
     * that both saw null from each creating one.
     */
    public static ArticleShowManager getInstance() {
        if (null == sArticleShowManager) {
            synchronized (ArticleShowManager.class) {
                if (null == sArticleShowManager) {
                    sArticleShowManager = new ArticleShowManager();
                    sArticleShowManager.init();
                }
            }
        }
        return sArticleShowManager;
    }

    public void onReport(Article article, String channel, boolean isGroup, boolean follow) {
        String autoPlay = "n";
        // Auto-play is "y" only for GIF or video content and only when the app setting allows it.
        if (article.isGIFArticle() || article.isVideoArticle() || article.hasGif()) {
            if (QsbkApp.getInstance().isAutoPlayVideo()) {
                autoPlay = "y";
            }
        }
        String sound = "n";
        if (article.isVideoArticle() && VideoLoadConfig.isListVideoSoundsEnable()) {
            sound = "y";
        }
        // The immersive channel reports both flags as "y" whatever the article type or settings.
        if (TextUtils.equals(channel, "immersive")) {
            autoPlay = "y";
            sound = "y";
        }
        onReport(article, channel, isGroup, follow, autoPlay, sound);
    }

    public void onReport(Article article, String channel, boolean isGroup, boolean follow, String autoPlay, String sound) {
        Statistic.getInstance().onEvent(QsbkApp.getInstance(), "articleShow",
                Statistic.getArticleShowParams(article, channel, getShowExtraTag(isGroup, follow), autoPlay, sound));

        ShowParams params = new ShowParams();
        // Logged-out users are reported with user id "0".
        params.userId = QsbkApp.isUserLogin() ? QsbkApp.getLoginUserInfo().userId : "0";
        // Seven comma-separated fields: author id, format code, channel, extra type, auto-play,
        // sound, topic id. For example an image article shown in channel "hot" with isGroup only,
        // no auto-play or sound and no topic gives "<author>,1,hot,1,n,n,0".
        params.content = article.user.userId + ","
                + getReportFormat(article.format) + ","
                + channel + ","
                + getShowExtraType(isGroup, follow) + ","
                + autoPlay + ","
                + sound + ","
                + (null == article.qiushiTopic ? "0" : String.valueOf(article.qiushiTopic.id));
        StatSDK.onEvent(QsbkApp.getInstance(), "articleShow", article.id, params.userId, params.content, null);
    }

    // Maps the article format name to its numeric report code, -1 if unknown
    private int getReportFormat(String format) {
        // The empty check also guards the switch, which would throw on a null string.
        if (TextUtils.isEmpty(format)) return -1;
        switch (format) {
            case "word":
                return 0;
            case "image":
                return 1;
            case "video":
                return 2;
            case "gif":
                return 3;
            case "multi":
                return 4;
            default:
                return -1;
        }
    }

    private String getShowExtraTag(boolean isGroup, boolean follow) {
        if (isGroup && follow) {
            return "topbottom";
        }
        if (follow) {
            return "bottom";
        }
        if (isGroup) {
            return "top";
        }
        return "none";
    }

    /**
     * Same combinations as getShowExtraTag in numeric form: top and bottom 3, bottom only 2, top
     * only 1, neither 0.
     */
    private int getShowExtraType(boolean isGroup, boolean follow) {
        int showExtra = 0;
        if (isGroup && follow) {
            showExtra = 3;
        } else if (follow) {
            showExtra = 2;
        } else if (isGroup) {
            showExtra = 1;
        }
        return showExtra;
    }

    /**
     * Holds only the user id and content string passed to the stats SDK.
     */
    public class ShowParams {
        public String userId;
        public String content;
    }
}
