/*
 * Extends the RSS article with optional ban details kept under a "ban" JSON object. constructJson
 * lets the parent parse first and builds a Ban only when that key holds an object. toJSONObject
 * mirrors this and omits the key when ban is null. isBan is true only when the state is private
 * and ban details exist.
 */
package qsbk.app.model.qarticle;

import org.json.JSONException;
import org.json.JSONObject;

import qsbk.app.common.exception.CytatroException;
import qsbk.app.model.common.QbBean;

public class PostedArticle extends RssArticle {

    public Ban ban;

    public PostedArticle() {
        super();
    }

    public PostedArticle(JSONObject json) throws CytatroException {
        super(json);
    }

    public boolean isBan() {
        // Both conditions are needed: a private article with no ban object is not treated as
        // banned.
        return ArticleState.PRIVATE.equals(state) && ban != null;
    }

    @Override
    protected void constructJson(JSONObject json) throws CytatroException {
        super.constructJson(json);

        JSONObject banJson = json.optJSONObject("ban");
        if(banJson != null) {
            ban = Ban.newInstance(banJson);
        }
    }

    @Override
    public JSONObject toJSONObject() throws JSONException {
        JSONObject json = super.toJSONObject();

        if(ban != null) {
            json.put("ban", ban.toJson());
        }

        return json;
    }

    /**
     * Flat mirror of the ban JSON. newInstance and toJson use the same nine keys, so a round trip
     * keeps every field.
     */
    public static class Ban extends QbBean {

        /**
         * These constants are the known values of type. newInstance reads type with optInt, so a
         * missing key gives 0, which matches none of them.
         */
        public static final int BAN_TYPE_NOT_QIUSHI = 1;
        public static final int BAN_TYPE_GRAVE = 2;
        public static final int BAN_TYPE_VIOLATIONS = 3;
        public static final int BAN_TYPE_NOT_FUNNY = 4;
        public static final int BAN_TYPE_REPORT = 5;

        public String repeatId;
        public String reason;
        public int type;
        public String state;
        public String appealId;
        public String appealName;
        public String appealAvatar;
        public String hint;
        public String message;

        public static Ban newInstance(JSONObject json) {
            Ban ban = new Ban();

            // The repeat id comes from "aid" and the appeal fields from the "qb_" keys. optString
            // yields empty strings for missing keys, so the string fields are not null after
            // parsing.
            ban.repeatId = json.optString("aid");
            ban.reason = json.optString("reason");
            ban.type = json.optInt("type");
            ban.state = json.optString("state");
            ban.appealId = json.optString("qb_id");
            ban.appealName = json.optString("qb_login");
            ban.appealAvatar = json.optString("qb_avatar");
            ban.hint = json.optString("hint");
            ban.message = json.optString("message");

            return ban;
        }

        public JSONObject toJson() {
            JSONObject json = new JSONObject();

            try {
                json.put("aid", repeatId);
                json.put("reason", reason);
                json.put("type", type);
                json.put("state", state);
                json.put("qb_id", appealId);
                json.put("qb_login", appealName);
                json.put("qb_avatar", appealAvatar);
                json.put("hint", hint);
                json.put("message", message);
            } catch (JSONException e) {
                // A put failure is only printed, and the keys written before it are still
                // returned.
                e.printStackTrace();
            }

            return json;
        }
    }
}
