/*
 * Json-mapped live room with stream urls, pictures, counters and its author, plus small derived
 * views of them. The type checks compare room_type, live_type and status against 1. The picture
 * getters fall back in a chain from background to thumbnail to picture, and the author getters
 * return 0 or null when no author is set.
 */
package qsbk.app.core.model;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * A live room as the lists and the room screens carry it. Field names are the json keys.
 */
public class CommonVideo implements Serializable {

    public static final int ROOM_TYPE_AUDIO = 1;
    public static final int LIVE_TYPE_PC = 1;

    public long id;
    public long room_id;
    public int room_type; // 1 audio room
    public int live_type; // 1 pc push
    public int status; // 1 living
    public String stream_id;
    public String content;
    public String thumbnail_url;
    public String pic_url;
    public String live_bg_url;
    public String rtmp_live_url;
    public String live_url;
    public String location;
    public String[] list_dec_url2;
    public long visitors_count;
    public int pk_status;
    public long game_id;
    public User author;
    public Share share;

    public static CommonVideo newInstance(long id) {
        CommonVideo video = new CommonVideo();
        video.id = id;
        return video;
    }

    public boolean isAudioRoom() {
        return room_type == ROOM_TYPE_AUDIO;
    }

    public boolean isPCLive() {
        return live_type == LIVE_TYPE_PC;
    }

    public boolean isLiveVideo() {
        return status == 1;
    }

    public boolean isValidLive() {
        // A room counts as valid only with an author that has a positive id in the source or a
        // positive platform id.
        return author != null && (author.getOriginId() > 0 || author.getPlatformId() > 0);
    }

    public String getLiveUrl() {
        return live_url;
    }

    public String getThumbUrl() {
        // The thumbnail url when it is not empty, otherwise pic_url, which may itself be null or
        // empty.
        return !TextUtils.isEmpty(thumbnail_url) ? thumbnail_url : pic_url;
    }

    public String getLiveBgUrl() {
        // Falls through to getThumbUrl, so an empty background and an empty thumbnail end at
        // pic_url.
        return !TextUtils.isEmpty(live_bg_url) ? live_bg_url : getThumbUrl();
    }

    public String getContent() {
        return content;
    }

    public String getVisitorsCount() {
        // Returned as plain text without grouping, e.g. 1200 gives "1200".
        return String.valueOf(visitors_count);
    }

    public long getAuthorId() {
        return author != null ? author.getOriginId() : 0;
    }

    public String getAuthorName() {
        return author != null ? author.getName() : null;
    }

    public String getAuthorAvatar() {
        return author != null ? author.getAvatar() : null;
    }

    @Override
    public String toString() {
        return "CommonVideo{id=" + id + ", room_id=" + room_id + ", stream_id='" + stream_id + "', author=" + (author != null ? author.getOriginId() : 0) + '}';
    }
}
