/*
 * Each constructor copies the fields of one source model and fixes the type string to qsjx,
 * qiushi_topic, article or web. toJson writes every field under a fixed key, where a null field
 * drops its key, and adds category only when it is non-empty. Of the constructors, only the web
 * one sets category.
 */
package qsbk.app.business.share.qiuyoucircle;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import qsbk.app.model.common.QbBean;
import qsbk.app.model.common.Qsjx;
import qsbk.app.model.common.ShareMsgItem;
import qsbk.app.model.qarticle.Article;
import qsbk.app.model.qarticle.QiushiTopic;

/**
 * What is shared into a new circle post: a picked collection, a topic, a post or a web page.
 */
public class QYQShareInfo extends QbBean {
    private static final long serialVersionUID = 2311208641502754121L;

    public String type;
    public String id;
    public String title;
    public String content;
    public String imageUrl;
    public String link;
    public String category;

    public QYQShareInfo(Qsjx qsjx) {
        type = "qsjx";
        id = qsjx.msgId;
        title = qsjx.title;
        content = qsjx.shareContent;
        imageUrl = qsjx.picUrl;
        link = qsjx.link;
    }

    public QYQShareInfo(QiushiTopic topic) {
        type = "qiushi_topic";
        // The topic id is not a String on the model, so it is converted here to fit the string id
        // field.
        id = String.valueOf(topic.id);
        title = topic.content;
        content = topic.introduction;
        imageUrl = topic.icon;
    }

    /**
     * An article gives no title or link, so both keys are absent from toJson.
     */
    public QYQShareInfo(Article article) {
        type = "article";
        id = article.id;
        content = article.content;
        imageUrl = article.getImageUrl();
    }

    /**
     * The web source supplies no id, and the category comes from the caller rather than from the
     * item.
     */
    public QYQShareInfo(ShareMsgItem item, String category) {
        type = "web";
        title = item.title;
        content = item.content;
        imageUrl = item.imageUrl;
        link = item.link;
        this.category = category;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("type", type);
            json.put("id", id);
            json.put("title", title);
            json.put("content", content);
            json.put("image", imageUrl);
            json.put("link", link);
            // Both null and an empty string count as no category, so the key is omitted instead of
            // being written empty.
            if (!TextUtils.isEmpty(category)) {
                json.put("category", category);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
