/*
 * Holds four strings set one at a time and turns them into a JSON object keyed article_id,
 * plain_text, type and cover; toJsonString is the string form of that same object.
 */
package qsbk.app.business.share.message;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A post shared into a chat: its id, the text shown, the share kind and a cover picture.
 */
public class QiushiShareMsg {

    private String mArticleId;
    private String mPlainText;
    private String mShareMsgType;
    private String mCoverImageUrl;

    /**
     * Needs a non-null msg; a field never set is left out of the output, because JSONObject.put
     * with a null value removes the key.
     */
    public static String toJsonString(QiushiShareMsg msg) {
        return msg.encodeToJsonObject().toString();
    }

    public void setArticleId(String articleId) {
        mArticleId = articleId;
    }

    public void setPlainText(String plainText) {
        mPlainText = plainText;
    }

    public void setShareMsgType(String shareMsgType) {
        mShareMsgType = shareMsgType;
    }

    public void setCoverImageUrl(String coverImageUrl) {
        mCoverImageUrl = coverImageUrl;
    }

    public JSONObject encodeToJsonObject() {
        JSONObject json = new JSONObject();
        try {
            json.put("article_id", mArticleId);
            json.put("plain_text", mPlainText);
            json.put("type", mShareMsgType);
            json.put("cover", mCoverImageUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
