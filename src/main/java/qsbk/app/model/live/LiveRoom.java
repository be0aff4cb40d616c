/*
 * Reads a followed anchor's room from JSON, with its anchor as a nested Author, and treats rooms
 * with the same id as the same room in equals and hashCode.
 */
package qsbk.app.model.live;

import org.json.JSONObject;

import qsbk.app.model.common.QbBean;

/**
 * A live room of a followed anchor; status 1 means the anchor is live now.
 */
public class LiveRoom extends QbBean {
    private static final long serialVersionUID = -5703542185440276650L;

    public static final int STATUS_LIVE = 1;

    public long id;
    public int status;
    public String content;
    public String thumbnailUrl;
    public long update_at;
    public Author author;

    public static LiveRoom parse(JSONObject json) {
        LiveRoom room = new LiveRoom();
        // "room_id" is only the default, used when "id" is missing or not a number.
        room.id = json.optLong("id", json.optLong("room_id"));
        room.status = json.optInt("status");
        room.content = json.optString("content");
        room.thumbnailUrl = json.optString("thumbnail_url");
        room.update_at = json.optLong("update_at");
        JSONObject authorJson = json.optJSONObject("author");
        room.author = authorJson == null ? null : Author.parse(authorJson);
        return room;
    }

    public boolean isLiveBegin() {
        return status == STATUS_LIVE;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof LiveRoom)) return false;
        // Any LiveRoom with an equal id matches, subclasses included, whatever the status or
        // content.
        return id == ((LiveRoom) o).id;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits the way Long.hashCode does, so id 1L << 32 gives 1.
        return (int) (id ^ (id >>> 32));
    }

    /**
     * The anchor: its live id, its id on the platform it came from, and how it shows.
     */
    public static class Author extends QbBean {
        private static final long serialVersionUID = 2211394082116520337L;

        public long id;
        public long origin;
        public long platform_id;
        public String name;
        public String headurl;
        public String intro;
        public int level_anchor;
        public int fl;
        public String badge;

        /**
         * The object must not be null; the room and live parsers call this only when an "author"
         * object exists.
         */
        public static Author parse(JSONObject json) {
            Author author = new Author();
            author.id = json.optLong("id");
            author.origin = json.optLong("origin");
            // Author.id is read first so it can serve as the default; without "platform_id" both
            // hold the same value.
            author.platform_id = json.optLong("platform_id", author.id);
            author.name = json.optString("name");
            author.headurl = json.optString("headurl");
            author.intro = json.optString("intro");
            author.level_anchor = json.optInt("level_anchor");
            author.fl = json.optInt("fl");
            author.badge = json.optString("badge");
            return author;
        }
    }
}
