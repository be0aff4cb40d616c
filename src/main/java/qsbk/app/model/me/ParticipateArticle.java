/*
 * Extends the article model with the user's own comment. It is read from "own_comment" while the
 * parent parses, and toJSONObject writes it back under the same key so that a later parse restores
 * it.
 */
package qsbk.app.model.me;

import org.json.JSONException;
import org.json.JSONObject;

import qsbk.app.common.exception.CytatroException;
import qsbk.app.model.qarticle.Comment;
import qsbk.app.model.qarticle.RssArticle;

/**
 * An article the user took part in, with the user's own comment on it.
 */
public class ParticipateArticle extends RssArticle {
    private static final long serialVersionUID = 8297018805473513311L;

    /**
     * Adding an initializer here would wipe the value set during the super constructor, since
     * subclass field initializers run after it.
     */
    public Comment mOwnComment;

    public ParticipateArticle() {
        super();
    }

    public ParticipateArticle(JSONObject json) throws CytatroException {
        super(json);
    }

    @Override
    protected void constructJson(JSONObject json) throws CytatroException {
        super.constructJson(json);
        // The comment is built with this article's id, which super.constructJson has just set.
        mOwnComment = Comment.newInstance(json.optJSONObject("own_comment"), id);
    }

    public boolean hasOwnComment() {
        return mOwnComment != null;
    }

    @Override
    public JSONObject toJSONObject() throws JSONException {
        JSONObject json = super.toJSONObject();
        if (mOwnComment != null) {
            json.put("own_comment", mOwnComment.toJson());
        }
        return json;
    }
}
