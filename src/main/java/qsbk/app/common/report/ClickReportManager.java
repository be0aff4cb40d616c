/*
 * Reports a click on an article to two analytics back ends at once. Callers pass one of the
 * click-type codes below. onReport first turns a source name into a browse type.
 * onReportWithBrowseType then sends an "articleClick" event through Statistic, with the article's
 * show parameters, and through StatSDK, with the article id, a user id and a combined value. When
 * the article or its user is null, only a warning is logged.
 */
package qsbk.app.common.report;

import com.cytatro.statsdk.StatSDK;

import java.util.Map;

import qsbk.app.QsbkApp;
import qsbk.app.model.qarticle.Article;
import qsbk.app.utils.LogUtil;
import qsbk.app.utils.Statistic;

public class ClickReportManager {

    /**
     * Codes for clicks in the article feed. Several groups reuse the same string, such as
     * "cWords", "cHead" and "cShare", so a code alone does not say which screen sent it; the
     * browse type reported with it does.
     */
    public static final String FLOW_ARTICLE_GROWINGIO_CLICK_WORDS = "cWords";
    public static final String FLOW_ARTICLE_GROWINGIO_CLICK_PIC = "cPic";
    public static final String FLOW_ARTICLE_GROWINGIO_CLICK_GIF = "cGif";
    public static final String FLOW_ARTICLE_GROWINGIO_CLICK_BOX = "cBox";
    public static final String FLOW_ARTICLE_GROWINGIO_CLICK_EMOJI = "cEmoji";


    /**
     * Codes for clicks on a single article's page. The values overlap those of the feed and
     * immersive groups.
     */
    public static final String SINGLE_ARTICLE_GROWINGIO_CLICK_WORDS = "cWords";
    public static final String SINGLE_ARTICLE_GROWINGIO_CLICK_PIC = "cPic";
    public static final String SINGLE_ARTICLE_GROWINGIO_CLICK_GIF = "cGif";
    public static final String SINGLE_ARTICLE_GROWINGIO_CLICK_BOX = "cBox";
    public static final String SINGLE_ARTICLE_GROWINGIO_CLICK_EMOJI = "cEmoji";
    public static final String SINGLE_ARTICLE_GROWINGIO_CLICK_CROSS = "cCross";
    public static final String SINGLE_ARTICLE_GROWINGIO_CLICK_FOLLOW = "cFollow";
    public static final String SINGLE_ARTICLE_GROWINGIO_CLICK_GO_IMAGE = "goImage";
    public static final String SINGLE_ARTICLE_GROWINGIO_CLICK_GO_IMM = "goImm";
    public static final String SINGLE_ARTICLE_GROWINGIO_CLICK_HEAD = "cHead";
    public static final String SINGLE_ARTICLE_GROWINGIO_CLICK_REPEAT = "cRepeat";
    public static final String SINGLE_ARTICLE_GROWINGIO_CLICK_SHARE = "cShare";


    /**
     * Codes for clicks in the immersive video view. The constant spelled GDRAG holds "cDrag".
     */
    public static final String VIDEO_IMM_GROWINGIO_CLICK_STOP = "cStop";
    public static final String VIDEO_IMM_GROWINGIO_CLICK_TURN = "cTurn";
    public static final String VIDEO_IMM_GROWINGIO_CLICK_SHOW = "cShow";
    public static final String VIDEO_IMM_GROWINGIO_CLICK_GDRAG = "cDrag";
    public static final String VIDEO_IMM_GROWINGIO_CLICK_BOX = "cBox";
    public static final String VIDEO_IMM_GROWINGIO_CLICK_BACK = "cBack";
    public static final String VIDEO_IMM_GROWINGIO_CLICK_EXPAND = "cExpand";

    public static final String VIDEO_IMM_GROWINGIO_CLICK_COMMENT = "cComment";
    public static final String VIDEO_IMM_GROWINGIO_CLICK_HEAD = "cHead";
    public static final String VIDEO_IMM_GROWINGIO_CLICK_FOLLOW = "cFollow";
    public static final String VIDEO_IMM_GROWINGIO_CLICK_REPEAT = "cRepeat";

    public static final String VIDEO_IMM_GROWINGIO_CLICK_SHARE = "cShare";
    /**
     * Codes for clicks in the immersive image view, again sharing values with the other groups.
     */
    public static final String IMAGE_IMM_GROWINGIO_CLICK_COMMENT = "cComment";
    public static final String IMAGE_IMM_GROWINGIO_CLICK_HEAD = "cHead";
    public static final String IMAGE_IMM_GROWINGIO_CLICK_FOLLOW = "cFollow";

    public static final String IMAGE_IMM_GROWINGIO_CLICK_SHARE = "cShare";

    /**
     * General feed codes; the trailing comments give each one's on-screen meaning.
     */
    public static final String FLOW_GROWINGIO_CLICK_AUDIO = "cAudio";//音频
    public static final String FLOW_GROWINGIO_CLICK_HEAD = "cHead";//头像
    public static final String FLOW_GROWINGIO_CLICK_CROSS = "cCross";//X
    public static final String FLOW_GROWINGIO_CLICK_COMMENT = "cComment";//评论
    public static final String FLOW_GROWINGIO_CLICK_FOLLOW = "cFollow";//关注
    public static final String FLOW_GROWINGIO_CLICK_TOP = "cTop";//顶
    public static final String FLOW_GROWINGIO_CLICK_REPEAT = "cRepeat";//转推
    public static final String FLOW_GROWINGIO_CLICK_GO_BOTTOM = "cBottom";//踩
    public static final String FLOW_GROWINGIO_CLICK_SHARE = "cShare";//分享
    public static final String FLOW_GROWINGIO_CLICK_GO_EXPAND = "cExpand";//点击进行展开
    public static final String FLOW_GROWINGIO_CLICK_GO_DETAIL = "goDetail";//点击跳转到详情
    public static final String FLOW_GROWINGIO_CLICK_GO_IMM = "goImm";//点击跳转沉浸式
    public static final String FLOW_GROWINGIO_CLICK_GO_IMAGE = "goImage";//点击跳转图详

    /**
     * The same null check is repeated in the delegate, so a null article is rejected here before
     * Statistic.getReportArticleType maps the source name.
     */
    public static void onReport(String from, Article article, String articleClickType) {
        if (article != null && article.user != null) {
            String browseType = Statistic.getReportArticleType(from);
            onReportWithBrowseType(browseType, article, articleClickType);
        } else {
            LogUtil.w("ClickReportManager: article or article.user is null ");
        }
    }

    /**
     * 统计点击事件
     *
     */
    public static void onReportWithBrowseType(String browseType, Article article, String articleClickType) {
        // Both the article and its user must be non-null; otherwise a warning is logged and
        // neither back end is called.
        if (article != null && article.user != null) {
            // Any exception while building or sending is caught and printed, so it never reaches
            // the caller. A failure in the first event also skips the StatSDK event.
            try {
                Map<String, String> params = Statistic.getArticleShowParams(article, browseType, null, null, null);
                // The click type is added to the show parameters and overwrites any
                // articleClickType key already there.
                params.put("articleClickType", articleClickType);
                Statistic.getInstance().onEvent(QsbkApp.getInstance(), "articleClick", params);
                // Signed-out users are reported with uid "0".
                String uid = "0";
                if (QsbkApp.isUserLogin()) {
                    uid = QsbkApp.getLoginUserInfo().userId;
                }
                // The char is appended as text, so browseType "x" and click type "cShare" give
                // "x,cShare"; a null browseType gives "null,cShare".
                String value = browseType + ',' + articleClickType;

                LogUtil.w("ClickReportManager: " + uid + "  " + value + "    report successful ");

                StatSDK.onEvent(QsbkApp.getInstance(), "articleClick", article.id, uid, value, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            LogUtil.w("ClickReportManager: article or article.user is null ");
        }
    }
}
