/*
 * Builds the payload of a share from one of several source objects: each create overload tags the
 * item with a SHARE_FOR_ constant and fills title, content, link and image, falling back to
 * DEFAULT_TITLE and Constants.DEFAULT_ICON_URL where the source lacks them. The shareFor value
 * tells the sharing code which kind of source produced the fields.
 */
package qsbk.app.model.common;

import android.text.TextUtils;

import qsbk.app.Constants;
import qsbk.app.model.qarticle.Article;
import qsbk.app.model.qarticle.QiushiTopic;
import qsbk.app.model.qycircle.CircleArticle;
import qsbk.app.model.qycircle.CircleTopic;

/**
 * What a share sends out: title, text, link and picture, built from the thing shared.
 */
public class ShareMsgItem extends QbBean {
    private static final long serialVersionUID = -7428011385512240398L;

    public static final int SHARE_FOR_ARTICLE = 1;
    public static final int SHARE_FOR_CIRCLE_ARTICLE = 2;
    public static final int SHARE_FOR_TOPIC = 3;
    public static final int SHARE_FOR_IMAGE = 4;
    public static final int SHARE_FOR_QSJX = 6;
    public static final int SHARE_FOR_QIUSHI_TOPIC = 7;
    private static final String DEFAULT_TITLE = "趣事分享";

    public int shareFor;
    public String title;
    public String content;
    public String link;
    public String imageUrl;
    public String imageOriginUrl;
    public String extra;
    public boolean isGif;
    public boolean asEmoji;
    public boolean isVideoArticle;

    /**
     * An image share carries only the picture path and the gif flag; title, content and link stay
     * null.
     */
    public static ShareMsgItem create(String imagePath, boolean isGif) {
        ShareMsgItem item = new ShareMsgItem();
        item.shareFor = SHARE_FOR_IMAGE;
        item.imageUrl = imagePath;
        item.isGif = isGif;
        return item;
    }

    public static ShareMsgItem create(Article article) {
        ShareMsgItem item = new ShareMsgItem();
        item.shareFor = SHARE_FOR_ARTICLE;
        item.title = DEFAULT_TITLE;
        item.content = article.getContent();
        // The article id is substituted into the share url pattern, and the same id builds the
        // page path kept in extra.
        item.link = String.format(Constants.QIUSHI_SHARE_WEIBO_URL, article.id);
        item.imageUrl = TextUtils.isEmpty(article.getImageUrl()) ? Constants.DEFAULT_ICON_URL : article.getImageUrl();
        item.isVideoArticle = article.isVideoArticle();
        item.isGif = article.isGIFArticle();
        item.extra = "pages/article/article?id=" + article.id;
        return item;
    }

    public static ShareMsgItem create(CircleArticle article) {
        ShareMsgItem item = new ShareMsgItem();
        item.shareFor = SHARE_FOR_CIRCLE_ARTICLE;
        // The title is the author's name followed by "的动态", or DEFAULT_TITLE when the user or the
        // name is missing.
        item.title = article.user == null || TextUtils.isEmpty(article.user.userName) ? DEFAULT_TITLE : article.user.userName + "的动态";
        item.content = article.content;
        item.link = String.format(Constants.CIRCLE_ARTICLE_TOUCH, article.id);
        // The picture is chosen in order: the first of picUrls when hasImage() is true, else the
        // video cover, else the default icon.
        if (article.hasImage()) {
            item.imageUrl = article.picUrls.get(0).getImageUrl();
        } else if (article.video != null) {
            item.imageUrl = article.video.picUrl;
        } else {
            item.imageUrl = Constants.DEFAULT_ICON_URL;
        }
        item.isVideoArticle = article.isVideoArticle();
        return item;
    }

    public static ShareMsgItem create(CircleTopic topic) {
        ShareMsgItem item = new ShareMsgItem();
        item.shareFor = SHARE_FOR_TOPIC;
        item.title = topic.content;
        item.content = topic.intro;
        item.link = String.format(Constants.CIRCLE_TOPIC_TOUCH, topic.id);
        // Only a null icon object gives the default icon; a present icon's url is used as it is,
        // even if empty.
        item.imageUrl = topic.icon == null ? Constants.DEFAULT_ICON_URL : topic.icon.getImageUrl();
        return item;
    }

    public static ShareMsgItem create(QiushiTopic topic) {
        ShareMsgItem item = new ShareMsgItem();
        item.shareFor = SHARE_FOR_QIUSHI_TOPIC;
        item.title = topic.content;
        item.content = topic.introduction;
        item.link = topic.getWebUrl();
        // This topic's icon is a string, so here emptiness, not null, selects the default.
        item.imageUrl = TextUtils.isEmpty(topic.icon) ? Constants.DEFAULT_ICON_URL : topic.icon;
        return item;
    }

    public static ShareMsgItem create(Qsjx qsjx) {
        ShareMsgItem item = new ShareMsgItem();
        item.shareFor = SHARE_FOR_QSJX;
        item.title = qsjx.getShareTitle();
        // Content prefers shareContent and falls back to detail; the link is copied as given, with
        // no default.
        item.content = TextUtils.isEmpty(qsjx.shareContent) ? qsjx.detail : qsjx.shareContent;
        item.link = qsjx.link;
        item.imageUrl = TextUtils.isEmpty(qsjx.picUrl) ? Constants.DEFAULT_ICON_URL : qsjx.picUrl;
        return item;
    }
}
