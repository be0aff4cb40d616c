package qsbk.app.im;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One emotion (sticker) of a chat or comment: a picture bundled with the app (localResource) or
 * one to load from url, known by namespace and key.
 */
public class ChatMsgEmotionData {

    public String name;
    public String key;
    public String namespace;
    public String url;
    public int localResource;

    public ChatMsgEmotionData() {
    }

    /** From a message's data: {"ns": ..., "key": ..., "name": ..., "url": ...}. */
    public ChatMsgEmotionData(String json) {
        try {
            JSONObject object = new JSONObject(json);
            namespace = object.optString("ns", object.optString("namespace"));
            key = object.optString("key");
            name = object.optString("name");
            url = object.optString("url");
        } catch (JSONException e) {
            key = json;
        }
    }

    public boolean hasLocal() {
        return localResource != 0;
    }

    public static void copyValue(ChatMsgEmotionData from, ChatMsgEmotionData to) {
        to.name = from.name;
        to.key = from.key;
        to.namespace = from.namespace;
        to.url = from.url;
        to.localResource = from.localResource;
    }

    public String toJson() {
        JSONObject object = new JSONObject();
        try {
            object.put("ns", namespace);
            object.put("key", key);
            object.put("name", name);
            object.put("url", url);
        } catch (JSONException ignored) {
        }
        return object.toString();
    }
}
