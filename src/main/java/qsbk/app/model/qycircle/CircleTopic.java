/*
 * Builds a circle topic from a server JSON object. parse turns away a null object and hands the
 * rest to constructJson. constructJson reads the scalar fields first, so createAt is set before
 * the icon and pictures are built, because each PicUrl is given it. The icon may arrive as an
 * object or as a bare url string. Pictures and recommended articles are rebuilt as fresh lists,
 * skipping entries that are not objects or that fail to parse. getPicUrl falls back to the icon,
 * and equality and hashing go by id alone.
 */
package qsbk.app.model.qycircle;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import qsbk.app.model.common.QbBean;

/**
 * A topic of the qiuyou circle. type picks how a topic card is drawn (1 text, 2 more, 3 three
 * pictures).
 */
public class CircleTopic extends QbBean {
    private static final long serialVersionUID = -2307442164813550962L;

    public String id;
    public String content;
    public String intro;
    public PicUrl icon;
    public int type;
    public int createAt;
    public int articleCount;
    public String recommendContent;
    public ArrayList<PicUrl> picUrls = new ArrayList<>();
    public ArrayList<CircleArticle> recomendCircleArticles = new ArrayList<>();

    public CircleTopic() {
    }

    public static CircleTopic parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        CircleTopic topic = new CircleTopic();
        topic.constructJson(json);
        return topic;
    }

    public void constructJson(JSONObject json) {
        id = json.optString("id");
        content = json.optString("content");
        intro = json.optString("intro");
        type = json.optInt("type");
        createAt = json.optInt("created_at");
        articleCount = json.optInt("article_count");
        recommendContent = json.optString("recommend_content");
        Object iconValue = json.opt("icon");
        if (iconValue instanceof JSONObject) {
            icon = PicUrl.parse((JSONObject) iconValue, createAt);
        } else if (iconValue instanceof String && !TextUtils.isEmpty((String) iconValue)) {
            icon = new PicUrl(createAt);
            icon.url = PicUrl.toAbsoluteUrl((String) iconValue);
            icon.bigUrl = icon.url;
        }
        // Fresh lists are made on each call, so parsing again never appends to earlier entries,
        // and a list handed out before keeps its old content.
        picUrls = new ArrayList<>();
        JSONArray pics = json.optJSONArray("pic_urls");
        for (int i = 0; pics != null && i < pics.length(); i++) {
            JSONObject pic = pics.optJSONObject(i);
            if (pic != null) {
                picUrls.add(PicUrl.parse(pic, createAt));
            }
        }
        recomendCircleArticles = new ArrayList<>();
        JSONArray articles = json.optJSONArray("articles");
        for (int i = 0; articles != null && i < articles.length(); i++) {
            CircleArticle article = CircleArticle.parseAsCircleArticle(articles.optJSONObject(i));
            if (article != null) {
                recomendCircleArticles.add(article);
            }
        }
    }

    /**
     * Url of the index-th picture, or of the icon when there is no such picture.
     */
    public String getPicUrl(int index) {
        // Example: with two pictures, index 1 gives the second picture's url, while index 2 or -1
        // gives the icon's url, or null when there is no icon.
        if (index >= 0 && index < picUrls.size()) {
            return picUrls.get(index).getImageUrl();
        }
        return icon == null ? null : icon.getImageUrl();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CircleTopic)) return false;
        // Two topics whose ids are both null count as equal, since TextUtils.equals treats two
        // nulls as equal. hashCode gives 0 for a null id, which keeps the pair consistent.
        return TextUtils.equals(id, ((CircleTopic) o).id);
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }
}
