/*
 * Pairs an article with one comment. The comment fields sit at the top level of the JSON and the
 * article sits under "article". constructJson parses the nested article first, then builds the own
 * comment from the top level using the article id. toJSONObject writes the same shape back. Two
 * instances are equal only when their article ids match and both have comments with equal ids.
 */
package qsbk.app.model.qarticle;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import qsbk.app.common.exception.CytatroException;
import qsbk.app.model.me.ParticipateArticle;

public class HotCommentArticle extends ParticipateArticle {

    public HotCommentArticle() {
        super();
    }

    public HotCommentArticle(JSONObject json) throws CytatroException {
        super(json);
    }

    @Override
    protected void constructJson(JSONObject json) throws CytatroException {
        JSONObject articleJson = json.optJSONObject("article");
        if(articleJson != null) {
            super.constructJson(articleJson);
        }

        // Runs even when "article" is absent, and then uses whatever id the instance already
        // holds.
        mOwnComment = Comment.newInstance(json, this.id);
    }

    @Override
    public boolean equals(Object obj) {
        // A pair without a comment on either side is never equal to anything, itself included.
        if (obj instanceof HotCommentArticle) {
            HotCommentArticle article = (HotCommentArticle)obj;
            //比较发布的糗事，以及回复的评论
            return TextUtils.equals(this.id, article.id) && (this.mOwnComment != null && article.mOwnComment != null) && TextUtils.equals(article.mOwnComment.id, this.mOwnComment.id);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return super.hashCode() + (mOwnComment==null?0: mOwnComment.hashCode() * 31);
    }

    @Override
    public JSONObject toJSONObject() throws JSONException {
        if(hasOwnComment()){
            JSONObject json = mOwnComment.toJson();
            json.put("article", super.toJSONObject());
            return json;
        }
        // Without an own comment an empty object is returned, so the article fields are not
        // written either.
        return new JSONObject();
    }
}
