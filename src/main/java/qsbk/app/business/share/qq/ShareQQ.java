/*
 * Turns each content model into the parameter Bundle the Tencent SDK expects and hands it to
 * QQQzoneShareHelper.shareToQQ along with the caller's listener. Link shares use req_type 1 with
 * title, summary, targetUrl and imageUrl. Gaps are filled from fallbacks such as a fixed default
 * summary string or Constants.DEFAULT_ICON_URL. The one image-only share uses req_type 5 with just
 * a local path. None of the methods checks the model for null, so callers must pass one.
 */
package qsbk.app.business.share.qq;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import qsbk.app.Constants;
import qsbk.app.QsbkApp;
import qsbk.app.business.share.utils.ShareListener;
import qsbk.app.model.common.Qsjx;
import qsbk.app.model.common.ShareMsgItem;
import qsbk.app.model.qarticle.Article;
import qsbk.app.model.qarticle.QiushiTopic;
import qsbk.app.model.qycircle.CircleArticle;
import qsbk.app.model.qycircle.CircleTopic;
import qsbk.app.utils.DebugUtil;
import qsbk.app.utils.QbImageHelper;

/**
 * 分享到QQ
 */
public class ShareQQ {

    public static void shareToQQ(final Activity activity, final Qsjx qsjx, ShareListener listener) {
        final Bundle params = new Bundle();
        params.putInt("req_type", 1);

        // The title falls back to detail and the summary falls back to the title, so one non-empty
        // field fills both.
        String title = qsjx.getShareTitle();
        if (TextUtils.isEmpty(title)) {
            title = qsjx.detail;
        }
        String summary = qsjx.detail;
        if (TextUtils.isEmpty(summary)) {
            summary = title;
        }
        // Summaries longer than 19 characters are cut to 19 plus "...", so a 30-character detail
        // becomes 22 characters. The null check covers the case where both fields are null.
        if (summary != null && summary.length() > 19) {
            summary = summary.substring(0, 19) + "...";
        }
        params.putString("title", title);
        params.putString("summary", summary);
        params.putString("targetUrl", qsjx.link);
        params.putString("imageUrl", qsjx.picUrl);

        QQQzoneShareHelper.shareToQQ(activity, params, listener);
    }

    public static void shareToQQ(final Activity activity, final QiushiTopic qiushiTopic, ShareListener listener) {
        final Bundle params = new Bundle();
        params.putInt("req_type", 1);

        params.putString("title", qiushiTopic.content);
        // An empty or null introduction is replaced by the fixed default summary.
        params.putString("summary",
                TextUtils.isEmpty(qiushiTopic.introduction) ? "糗事百科：看世界的笑话" : qiushiTopic.introduction);
        params.putString("targetUrl", qiushiTopic.getWebUrl());
        params.putString("imageUrl", qiushiTopic.icon);

        QQQzoneShareHelper.shareToQQ(activity, params, listener);
    }

    /**
     * 分享到QQ消息
     */
    public static void webShareToQQ(final Activity activity, final ShareMsgItem shareMsgItem,
                                    ShareListener listener) {
        final Bundle params = new Bundle();
        params.putInt("req_type", 1);

        // Same fallback and 19-character cut as the Qsjx version, here applied between title and
        // content.
        String title = shareMsgItem.title;
        if (TextUtils.isEmpty(title)) {
            title = shareMsgItem.content;
        }
        String summary = shareMsgItem.content;
        if (TextUtils.isEmpty(summary)) {
            summary = title;
        }
        if (summary != null && summary.length() > 19) {
            summary = summary.substring(0, 19) + "...";
        }
        params.putString("summary", summary);
        params.putString("title", title);
        params.putString("targetUrl", shareMsgItem.link);
        params.putString("imageUrl", shareMsgItem.imageUrl);

        QQQzoneShareHelper.shareToQQ(activity, params, listener);
    }

    /**
     * 分享糗事到QQ好友
     */
    public static void shareToQQ(final Activity activity, final Article article, ShareListener listener) {
        DebugUtil.debug("qsbk.share", "shareToQQ, article=" + article);
        final Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", article.content);

        if (QsbkApp.isUserLogin()) {
            // article.id is the first format argument. When the user is logged in, the appended
            // uid uses %2$s, so it takes the second argument, the user id, however the base URL
            // uses the first.
            params.putString("targetUrl", String.format(Constants.QIUSHI_SHARE_WEIBO_URL + "?source=qqapp&uid=%2$s", article.id,
                    QsbkApp.getLoginUserInfo().userId));
        } else {
            params.putString("targetUrl", String.format(Constants.QIUSHI_SHARE_WEIBO_URL + "?source=qqapp", article.id));
        }

        // Branches are checked in order, so an article reported as both video and image uses the
        // video cover. Every branch sets the same default summary; only the image differs.
        if (article.isVideoArticle()) {
            params.putString("imageUrl", article.absPicPath);
            params.putString("summary", "糗事百科：看世界的笑话");
        } else if (article.isWordsOnly()) {
            params.putString("imageUrl", Constants.DEFAULT_ICON_URL);
            params.putString("summary", "糗事百科：看世界的笑话");
        } else if (article.isImageArticle()) {
            // Assumes imageInfos holds at least one entry for image articles.
            params.putString("imageUrl", article.imageInfos.get(0).url);
            params.putString("summary", "糗事百科：看世界的笑话");
        } else {
            params.putString("summary", "糗事百科：看世界的笑话");
            // The final fallback builds a medium-size content image URL from the article id and
            // its image field.
            String image = QbImageHelper
                    .absoluteUrlOfMediumContentImage(article.id, article.image);
            params.putString("imageUrl", image);
        }

        QQQzoneShareHelper.shareToQQ(activity, params, listener);
    }

    /**
     * 分享圈子话题到QQ
     */
    public static void shareToQQ(final Activity activity, final CircleTopic circleTopic, ShareListener listener) {
        DebugUtil.debug("qsbk.share", "shareToQQ, article=" + circleTopic);
        final Bundle params = new Bundle();

        params.putInt("req_type", 1);
        String title = circleTopic.content;
        // content must be non-null. Titles over 19 characters become the first 19 plus "...",
        // unlike the article shares, which send content whole.
        if (circleTopic.content.length() > 19) {
            title = circleTopic.content.substring(0, 19) + "...";
        }
        params.putString("summary",
                TextUtils.isEmpty(circleTopic.intro) ? "糗事百科：看世界的笑话" : circleTopic.intro);
        params.putString("targetUrl", String.format(Constants.CIRCLE_TOPIC_TOUCH + "&source=qqapp", circleTopic.id));
        // The icon wins over pictures, then the first picture, then the default icon. The last
        // test always holds when reached, so the title is set on every path. picUrls must be
        // non-null when icon is null.
        if (circleTopic.icon != null) {
            params.putString("imageUrl", circleTopic.icon.url);
            params.putString("title", title);
        } else if (circleTopic.picUrls.size() > 0) {
            params.putString("imageUrl", circleTopic.picUrls.get(0).url);
            params.putString("title", title);
        } else if (circleTopic.picUrls.size() == 0) {
            params.putString("imageUrl", Constants.DEFAULT_ICON_URL);
            params.putString("title", title);
        }
        QQQzoneShareHelper.shareToQQ(activity, params, listener);
    }

    /**
     * 分享圈子动态到QQ
     */
    public static void shareToQQ(final Activity activity, final CircleArticle circleArticle, ShareListener listener) {
        DebugUtil.debug("qsbk.share", "shareToQQ, article=" + circleArticle);
        final Bundle params = new Bundle();

        params.putInt("req_type", 1);
        params.putString("summary", "糗事百科：看世界的笑话");
        params.putString("title", circleArticle.content);
        params.putString("targetUrl", String.format(Constants.CIRCLE_ARTICLE_TOUCH + "&source=qqapp", circleArticle.id));

        // A video without a cover URL falls through to the image check, so it can still use its
        // first picture or the default icon.
        if (circleArticle.isVideoArticle() && circleArticle.video.picUrl != null) {
            params.putString("imageUrl", circleArticle.video.picUrl);
        } else if (circleArticle.hasImage()) {
            params.putString("imageUrl", circleArticle.picUrls.get(0).url);
        } else {
            params.putString("imageUrl", Constants.DEFAULT_ICON_URL);
        }
        QQQzoneShareHelper.shareToQQ(activity, params, listener);
    }

    /**
     * 分享本地图片到QQ消息
     */
    public static void shareImageToQQ(final Activity activity, final ShareMsgItem shareMsgItem,
                                      ShareListener listener) {
        final Bundle params = new Bundle();
        // req_type 5 is sent with only imageLocalUrl, taken from the item's imageUrl field, so no
        // title, summary or link goes with the image.
        params.putInt("req_type", 5);

        params.putString("imageLocalUrl", shareMsgItem.imageUrl);

        QQQzoneShareHelper.shareToQQ(activity, params, listener);
    }
}
