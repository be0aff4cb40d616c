/*
 * Sends analytics events when content is shared or an image is saved. The simple overloads send
 * one event name, built from a fixed prefix plus the share platform, and the content id as a
 * string to both StatService and StatSDK. The image methods fill a HashMap of "_var" keys from
 * ShareImageExtraData and send it through Statistic. statShareImage can build and return that map
 * without sending it, so a caller can send it later through reportShareSingleImageEvent. Article
 * shares go to all three services.
 */
package qsbk.app.business.share.utils;

import android.text.TextUtils;

import com.baidu.mobstat.StatService;
import com.cytatro.statsdk.StatSDK;

import java.util.HashMap;

import qsbk.app.QsbkApp;
import qsbk.app.model.ShareArticleOrCircleArticle;
import qsbk.app.model.ShareImageExtraData;
import qsbk.app.model.common.Qsjx;
import qsbk.app.model.qarticle.Article;
import qsbk.app.model.qarticle.QiushiTopic;
import qsbk.app.model.qycircle.CircleArticle;
import qsbk.app.model.qycircle.CircleTopic;
import qsbk.app.utils.LogUtil;
import qsbk.app.utils.Statistic;

public final class ShareStatUtils {

    public static void statShareQsjx(String sharePlatform, Qsjx qsjx) {
        // The event name is "qsjx_" plus the platform, so platform "wx" gives "qsjx_wx". Adding ""
        // turns msgId into the label string. The QiushiTopic overload uses the same event name, so
        // only the id label tells the two apart.
        StatService.onEvent(QsbkApp.mContext, "qsjx_" + sharePlatform, qsjx.msgId + "");
        StatSDK.onEvent(QsbkApp.mContext, "qsjx_" + sharePlatform, qsjx.msgId + "");
    }

    public static void statShareArticle(String sharePlatform, CircleTopic topic) {
        StatService.onEvent(QsbkApp.mContext, "circle_topic_" + sharePlatform, topic.id + "");
        StatSDK.onEvent(QsbkApp.mContext, "circle_topic_" + sharePlatform, topic.id + "");
    }

    public static void statShareArticle(String sharePlatform, CircleArticle article) {
        StatService.onEvent(QsbkApp.mContext, "circle_article_" + sharePlatform, article.id + "");
        StatSDK.onEvent(QsbkApp.mContext, "circle_article_" + sharePlatform, article.id + "");
    }

    public static void statShareQsjx(String sharePlatform, QiushiTopic topic) {
        StatService.onEvent(QsbkApp.mContext, "qsjx_" + sharePlatform, topic.id + "");
        StatSDK.onEvent(QsbkApp.mContext, "qsjx_" + sharePlatform, topic.id + "");
    }

    public static void statSaveImage(String source, ShareArticleOrCircleArticle article, String circleId, String browseType, ShareImageExtraData extraData) {
        // When article is null, the topic type stays "unknow" instead of being read from the
        // article.
        String topicType = "unknow";
        if(article != null) {
            topicType = article.getTopicContent();
        }
        statSaveImage(source, topicType, circleId, browseType, extraData);
    }

    public static void statSaveImage(String source, String topicType, String circleId, String browseType, ShareImageExtraData extraData) {
        // Any exception thrown while the map is built is printed and swallowed, and then no
        // "saveSuccess" event is sent. A null extraData at the first getter call is one example.
        try {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("topicType_var", topicType);
            params.put("mediaFormat_var", source);
            params.put("browseType_var", browseType);
            // A null or empty passive user id is replaced by "unknow". The other extraData fields
            // are stored as they are.
            params.put("passiveUserId_var", TextUtils.isEmpty(extraData.getPassiveUserId()) ? "unknow" : extraData.getPassiveUserId());
            params.put("contentOrigin_var", extraData.getContentFrom());
            params.put("sourceId_var", extraData.getId());
            params.put("interactPattern_var", extraData.getTouchMode());
            // The int position becomes a string here, so 3 becomes "3".
            params.put("articlePos_var", extraData.getPos()+"");
            LogUtil.w("shareImageLog save: " + " mediaFormat_var: " + source + " contentOrigin_var: "+extraData.getContentFrom() +
                    " browseType_var: " + browseType + " passiveUserId_var: " + params.get("passiveUserId_var"));
            Statistic.getInstance().onEvent(QsbkApp.getInstance(), "saveSuccess", params);
        }catch (Exception e) {
            e.printStackTrace();;
        }
    }

    /**
     * 分享上报
     * @param shareChannel share channel
     * @param source format Image/Gif/Video
     * @param topicType TopicType
     * @param articleId articleId
     * @param browseType browseType（browse/singleTopic）
     * @param shouldReport 该参数为false时不进行上报, true进行上报
     */
    public static HashMap<String, String> statShareImage(String shareChannel, String source,
                                 String topicType, String articleId, String browseType, ShareImageExtraData shareExtraData, boolean shouldReport) {
        // The map is created outside the try block, so the method returns a partly filled map
        // rather than null when a getter throws. If shareExtraData is null, the map holds only the
        // topic type, media format and browse type, and no event is sent.
        HashMap<String, String> params = new HashMap<String, String>();
        try {
            // "unknow" is written first and replaced only when topicType is neither null nor
            // empty.
            params.put("topicType_var", "unknow");
            if (!TextUtils.isEmpty(topicType)) {
                params.put("topicType_var", topicType);
            }
            params.put("mediaFormat_var", source);
            params.put("browseType_var", browseType);
            params.put("passiveUserId_var", TextUtils.isEmpty(shareExtraData.getPassiveUserId()) ? "unknow" : shareExtraData.getPassiveUserId());
            params.put("shareChannel_var", shareChannel);
            params.put("sharePattern_var", shareExtraData.getShareMode());
            params.put("contentOrigin_var", shareExtraData.getContentFrom());
            params.put("sourceId_var", shareExtraData.getId());
            params.put("interactPattern_var", shareExtraData.getTouchMode());
            params.put("articlePos_var", shareExtraData.getPos()+"");

            // articleId appears only in this log line and is never put into the map.
            LogUtil.w("shareImageLog share:  " + shareChannel + "  " + " mediaFormat_var: " + source + " articleId_var: " + articleId +
                    " browseType_var: " + browseType + " articlePos_var: " + shareExtraData.getPos() + " passiveUserId_var: " + params.get("passiveUserId_var") + " sharePattern_var："+shareExtraData.getShareMode()
                    + " contentOrigin_var："+shareExtraData.getContentFrom());
            // When shouldReport is false, the map is built and returned but not sent. The caller
            // can send it later with reportShareSingleImageEvent, which fires the same "picShare"
            // event.
            if(shouldReport) {
                Statistic.getInstance().onEvent(QsbkApp.getInstance(), "picShare", params);
            }
        }catch (Exception e) {
            e.printStackTrace();;
        }
        return params;
    }

    public static void statShareImage(String shareChannel, String source,
                                      String topicType, String articleId, String browseType, ShareImageExtraData shareExtraData) {
        // This overload always reports, and it discards the returned map.
        statShareImage(shareChannel, source, topicType, articleId, browseType, shareExtraData, true);
    }

    public static void reportShareSingleImageEvent(HashMap<String, String> params) {
        // A null map is ignored. An empty map is still sent as a "picShare" event.
        if(params == null)
            return;
        Statistic.getInstance().onEvent(QsbkApp.getInstance(), "picShare", params);
    }

    public static void statShareArticle(String sharePlatform, Article article, String format) {
        // The Statistic parameters come from Statistic.getShareParams. The other two services
        // receive "artact_" plus the platform, with the article id as the label.
        Statistic.getInstance().onEvent(QsbkApp.getInstance(), "articleShare", Statistic.getShareParams(article, format, sharePlatform));
        StatService.onEvent(QsbkApp.mContext, "artact_" + sharePlatform, article.id + "");
        StatSDK.onEvent(QsbkApp.mContext, "artact_" + sharePlatform, article.id + "");
    }
}
