/*
 * Holds a picked-article card read from a JSON object, and supplies the title that sharing uses.
 */
package qsbk.app.model.common;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A "糗事精选" card: a picked set of articles with its own page.
 */
public class Qsjx extends QbBean {
    private static final long serialVersionUID = 6054226393385217741L;

    public String msgId;
    public String title;
    public String detail;
    public String shareContent;
    public String picUrl;
    public String link;
    public long date;
    public ArrayList<String> articleIds = new ArrayList<>();

    public void fromJsonObject(JSONObject json) {
        if (json == null) {
            return;
        }
        // The "id" key is read only as the default for when "msg_id" is absent.
        msgId = json.optString("msg_id", json.optString("id"));
        title = json.optString("title");
        detail = json.optString("detail");
        shareContent = json.optString("share_content");
        picUrl = json.optString("pic_url");
        link = json.optString("link");
        date = json.optLong("date");
        // The list is replaced rather than appended to, so calling fromJsonObject twice does not
        // double the ids; empty ids and a missing array leave it empty.
        articleIds = new ArrayList<>();
        JSONArray ids = json.optJSONArray("article_ids");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            String id = ids.optString(i);
            if (!TextUtils.isEmpty(id)) {
                articleIds.add(id);
            }
        }
    }

    public String getShareTitle() {
        // An empty or null title falls back to detail.
        return TextUtils.isEmpty(title) ? detail : title;
    }
}
