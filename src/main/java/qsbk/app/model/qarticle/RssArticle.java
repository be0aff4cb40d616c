/*
 * Extends Article with a feed type string, the comments of friends on the article and a local read
 * count. The inherited parsing and writing run first, then the extra keys are read or written on
 * the same JSON object. localReadNum is neither read from nor written to JSON here.
 */
package qsbk.app.model.qarticle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import qsbk.app.common.exception.CytatroException;

/**
 * An article as a feed hands it out: with why it is shown (type) and the friends' comments on it.
 */
public class RssArticle extends Article {
    private static final long serialVersionUID = -4436071866262103519L;

    public String type;
    public ArrayList<Comment> friend_comment;
    public int localReadNum;

    public RssArticle() {
        super();
    }

    public RssArticle(JSONObject json) throws CytatroException {
        super(json);
    }

    public static RssArticle createRssArticle(JSONObject json) throws CytatroException {
        return new RssArticle(json);
    }

    @Override
    protected void constructJson(JSONObject json) throws CytatroException {
        // The parent parsing runs first. The id used below is read after it, so whatever value the
        // parent set becomes each friend comment's fallback article id.
        super.constructJson(json);
        type = json.optString("type");
        friend_comment = new ArrayList<>();
        JSONArray comments = json.optJSONArray("friend_comment");
        for (int i = 0; comments != null && i < comments.length(); i++) {
            // Entries that are not objects give null from newInstance and are skipped, so the list
            // can be shorter than the array.
            Comment comment = Comment.newInstance(comments.optJSONObject(i), id);
            if (comment != null) {
                friend_comment.add(comment);
            }
        }
    }

    @Override
    public JSONObject toJSONObject() throws JSONException {
        JSONObject json = super.toJSONObject();
        json.put("type", type);
        JSONArray comments = new JSONArray();
        for (int i = 0; friend_comment != null && i < friend_comment.size(); i++) {
            // Friend comments are written with Comment.toJson, the same shape Comment.newInstance
            // reads back.
            comments.put(friend_comment.get(i).toJson());
        }
        json.put("friend_comment", comments);
        return json;
    }
}
