/*
 * Reads one recommended live show from JSON, with its anchor parsed by LiveRoom.Author.
 */
package qsbk.app.model.live;

import org.json.JSONObject;

import qsbk.app.model.common.QbBean;

/**
 * A live show recommended in the lists: cover, stream, watcher count and anchor.
 */
public class Live extends QbBean {
    private static final long serialVersionUID = 7016642870419386342L;

    public long id;
    public String image;
    public String hdlUrl;
    public String liveDes;
    public long liveNo;
    public int gameId;
    public boolean isFollow;
    public LiveRoom.Author author;

    public static Live parse(JSONObject json) {
        Live live = new Live();
        // The object must not be null; the cover comes from "thumbnail_url", the stream from
        // "stream_url" and the watcher count from "visitors".
        live.id = json.optLong("id");
        live.image = json.optString("thumbnail_url");
        live.hdlUrl = json.optString("stream_url");
        live.liveDes = json.optString("content");
        live.liveNo = json.optLong("visitors");
        live.gameId = json.optInt("game_id");
        live.isFollow = json.optBoolean("is_follow");
        JSONObject authorJson = json.optJSONObject("author");
        // Author stays null when the object has no "author".
        live.author = authorJson == null ? null : LiveRoom.Author.parse(authorJson);
        return live;
    }
}
