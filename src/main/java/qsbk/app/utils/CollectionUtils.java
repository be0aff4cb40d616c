/*
 * Serializes list items back into the JSON shapes that the feed and circle-list requests return,
 * so a cached list can be parsed again like a fresh answer. Each builder filters the mixed item
 * list by type and wraps the resulting array in the answer's outer object. Circle posts are
 * rebuilt field by field by toJson, which calls itself for a reposted original.
 */
package qsbk.app.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

import qsbk.app.model.qarticle.Article;
import qsbk.app.model.qycircle.CircleArticle;
import qsbk.app.model.qycircle.PicUrl;

/**
 * Turns the posts of a list back into the list answer they came from, for the disk cache. Items
 * that are not posts (ads, banners) are left out.
 */
public class CollectionUtils {

    /** {"items": [...]}, as the feed answers. */
    public static String artilesToJsonString(List<Object> items) {
        JSONArray array = new JSONArray();
        for (Object item : items) {
            if (item instanceof Article) {
                // A post that fails to serialize is left out instead of stopping the whole list.
                try {
                    array.put(((Article) item).toJSONObject());
                } catch (JSONException ignored) {
                }
            }
        }
        JSONObject json = new JSONObject();
        try {
            // The catch only satisfies the checked exception; a fixed non-null key and an array
            // value are accepted by put.
            json.put("items", array);
        } catch (JSONException ignored) {
        }
        return json.toString();
    }

    /** {"data": [...], "has_more": ...}, as the circle lists answer. */
    public static String circleArtilesToJsonString(List<Object> items, boolean hasMore) {
        JSONArray array = new JSONArray();
        for (Object item : items) {
            if (item instanceof CircleArticle) {
                try {
                    array.put(toJson((CircleArticle) item));
                } catch (JSONException ignored) {
                }
            }
        }
        JSONObject json = new JSONObject();
        try {
            json.put("data", array);
            // hasMore is stored as given, so a cached list keeps whether more pages can be loaded.
            json.put("has_more", hasMore);
        } catch (JSONException ignored) {
        }
        return json.toString();
    }

    /** The keys CircleArticle.constructJson reads. */
    private static JSONObject toJson(CircleArticle article) throws JSONException {
        JSONObject json = new JSONObject();
        // Throws on the first value JSONObject rejects, and the caller then leaves out this whole
        // post.
        json.put("id", article.id);
        json.put("type", article.type);
        json.put("content", article.content);
        json.put("created_at", article.createAt);
        // is_me is written only when there is a user, because it is read from the user object.
        if (article.user != null) {
            json.put("user", article.user.toJSONObject());
            json.put("is_me", article.user.isMe);
        }
        json.put("status", article.status);
        json.put("audit_status", article.auditStatus);
        json.put("location", article.location);
        json.put("like_count", article.likeCount);
        json.put("liked", article.liked);
        json.put("comment_count", article.commentCount);
        json.put("share_count", article.shareCount);
        json.put("is_top", article.isTop);
        json.put("is_recommend", article.isRecommend);
        json.put("share_link", article.shareLink);
        json.put("share_content", article.shareContent);
        if (article.clockedInfo != null) {
            JSONArray clocked = new JSONArray();
            for (long value : article.clockedInfo) {
                clocked.put(value);
            }
            json.put("clocked_info", clocked);
        }
        if (article.audio != null) {
            json.put("audio", new JSONObject().put("url", article.audio.url).put("duration", article.audio.duration));
        }
        if (article.video != null) {
            CircleArticle.CircleVideo video = article.video;
            // The duration is divided by 1000.0 for the JSON, so 15500 is written as 15.5.
            json.put("video", new JSONObject().put("pic_url", video.picUrl).put("high_url", video.highUrl)
                    .put("low_url", video.lowUrl).put("width", video.width).put("height", video.height)
                    .put("duration", video.duration / 1000.0));
        }
        if (article.hotComment != null) {
            json.put("hot_comment", article.hotComment.toJson());
        }
        if (article.originalCircleArticle != null) {
            // A repost nests its original under "origin", built by this same method, once for each
            // level of reposting.
            json.put("origin", toJson(article.originalCircleArticle));
        }
        // picUrls must not be null because the loop reads it directly; an empty list still writes
        // an empty "pic_urls" array.
        JSONArray pics = new JSONArray();
        for (PicUrl pic : article.picUrls) {
            pics.put(pic.toJson());
        }
        json.put("pic_urls", pics);
        return json;
    }
}
