/*
 * Reads a JSON array of weekly issues into a list, one item per object entry, keeping id, title,
 * episode label and picture url as strings. A null array gives an empty list, and entries that are
 * not objects are skipped.
 */
package qsbk.app.model.qycircle;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import qsbk.app.model.common.QbBean;

/**
 * One issue of the weekly topic collection.
 */
public class CircleTopicEpisode extends QbBean {
    private static final long serialVersionUID = -2009734771012558372L;

    public String id;
    public String title;
    public String episode;
    public String picUrl;

    public static ArrayList<CircleTopicEpisode> paseJsonArray(JSONArray array) {
        ArrayList<CircleTopicEpisode> list = new ArrayList<>();
        // optString yields an empty string for a missing key, so a parsed item's fields are not
        // null even when the server leaves keys out.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            if (json != null) {
                CircleTopicEpisode item = new CircleTopicEpisode();
                item.id = json.optString("id");
                item.title = json.optString("title");
                item.episode = json.optString("episode");
                item.picUrl = json.optString("pic_url");
                list.add(item);
            }
        }
        return list;
    }
}
