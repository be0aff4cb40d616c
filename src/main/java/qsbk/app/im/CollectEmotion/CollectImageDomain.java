/*
 * Holds a collected picture's url and size and converts it to and from JSON under the keys url,
 * width and height.
 */
package qsbk.app.im.CollectEmotion;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A picture the user collected to send in chats.
 */
public class CollectImageDomain {
    public String url;
    public int width;
    public int height;

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("url", url);
            json.put("width", width);
            json.put("height", height);
        } catch (JSONException ignored) {
        }
        return json;
    }

    /**
     * Absent keys give an empty url and a width or height of 0.
     */
    public static CollectImageDomain fromJson(JSONObject json) {
        CollectImageDomain image = new CollectImageDomain();
        image.url = json.optString("url");
        image.width = json.optInt("width");
        image.height = json.optInt("height");
        return image;
    }
}
