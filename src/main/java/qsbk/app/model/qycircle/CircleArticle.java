/*
 * Models a post of the circle, read by constructJson through parseAsCircleArticle, which returns
 * null for objects without an id. Parsing nests: a forwarded original post is parsed the same way,
 * and the topic, hot comment, video, audio and pictures each come from their own small parser. The
 * post kind is settled from the type value together with the parts that are present, and the has
 * and is helpers answer from those same fields. updateWith refreshes a kept instance from a newer
 * copy, and equality is by id only.
 */
package qsbk.app.model.qycircle;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import qsbk.app.im.GroupConversationActivity;
import qsbk.app.model.common.ImageInfo;
import qsbk.app.model.common.QbBean;
import qsbk.app.model.me.BaseUserInfo;

/**
 * A post of the qiuyou circle: text with pictures, a video, a voice clip, or a shared link.
 */
public class CircleArticle extends QbBean {
    private static final long serialVersionUID = -8519604934160375116L;

    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_VIDEO = 1;
    public static final int TYPE_FORWARD = 2;
    public static final int TYPE_AD = 3;
    public static final int TYPE_CLOCKED = 4;
    /**
     * constructJson maps the string "audio" to this value. isAudioType also holds for any type
     * when an audio url is present.
     */
    public static final int TYPE_AUDIO = 40;
    /**
     * Share kinds: 8 video, 9 web page, 11 live, 12 web, 13 gif, 15 news, 16 highlight, 17 topic.
     */
    private static final int[] SHARE_TYPES = {8, 9, 11, 12, 13, 15, 16, 17};

    public String id;
    public int type;
    public String content;
    public BaseUserInfo user;
    public int createAt;
    public int status;
    public int auditStatus;
    public String location;
    public int likeCount;
    public boolean liked;
    public int commentCount;
    public int shareCount;
    public boolean isTop;
    public boolean isRecommend;
    public String shareLink;
    public String shareContent;
    /**
     * One long per entry of clocked_info, as sent. It stays null when the key is missing.
     */
    public long[] clockedInfo;
    public AudioBean audio;
    public CircleVideo video;
    public CircleTopic topic;
    public CircleComment hotComment;
    public CircleArticle originalCircleArticle;
    public ArrayList<PicUrl> picUrls = new ArrayList<>();
    public ArrayList<GroupConversationActivity.AtInfo> atInfoTexts = new ArrayList<>();

    public CircleArticle() {
    }

    /**
     * One item of a circle list; null when it is not a circle article.
     */
    public static Object parseJson(JSONObject json) {
        // Gives null for null input or a missing or empty id, just as parseAsCircleArticle does.
        return parseAsCircleArticle(json);
    }

    public static CircleArticle parseAsCircleArticle(JSONObject json) {
        if (json == null || TextUtils.isEmpty(json.optString("id"))) {
            return null;
        }
        CircleArticle article = new CircleArticle();
        article.constructJson(json);
        return article;
    }

    public void constructJson(JSONObject json) {
        id = json.optString("id");
        // type may come as a number or as a word, and unknown words or a missing value fall back
        // to TYPE_NORMAL. Example: "video" gives 1, the number 40 gives TYPE_AUDIO, and "link"
        // gives 0.
        Object typeValue = json.opt("type");
        if (typeValue instanceof Number) {
            type = ((Number) typeValue).intValue();
        } else if ("audio".equals(typeValue)) {
            type = TYPE_AUDIO;
        } else if ("video".equals(typeValue)) {
            type = TYPE_VIDEO;
        } else if ("forward".equals(typeValue)) {
            type = TYPE_FORWARD;
        } else {
            type = TYPE_NORMAL;
        }
        content = json.optString("content");
        createAt = json.optInt("created_at");
        JSONObject userJson = json.optJSONObject("user");
        if (userJson != null) {
            user = new BaseUserInfo().parseBaseInfo(userJson);
            // is_me is applied only when a user object exists; without one the flag is ignored.
            if (json.optBoolean("is_me")) {
                user.isMe = true;
            }
        }
        status = json.optInt("status");
        auditStatus = json.optInt("audit_status");
        location = json.optString("location");
        likeCount = json.optInt("like_count");
        liked = json.optBoolean("liked");
        commentCount = json.optInt("comment_count");
        shareCount = json.optInt("share_count");
        isTop = json.optBoolean("is_top");
        isRecommend = json.optBoolean("is_recommend");
        shareLink = json.optString("share_link");
        shareContent = json.optString("share_content");
        JSONArray clocked = json.optJSONArray("clocked_info");
        if (clocked != null) {
            clockedInfo = new long[clocked.length()];
            for (int i = 0; i < clocked.length(); i++) {
                clockedInfo[i] = clocked.optLong(i);
            }
        }
        JSONObject audioJson = json.optJSONObject("audio");
        if (audioJson != null) {
            audio = new AudioBean();
            audio.url = ImageInfo.toAbsoluteUrl(audioJson.optString("url"));
            // Audio duration is stored as sent, with no change of unit, while CircleVideo
            // multiplies its duration by 1000.
            audio.duration = (float) audioJson.optDouble("duration", 0);
        }
        JSONObject videoJson = json.optJSONObject("video");
        video = videoJson == null ? null : CircleVideo.parse(videoJson);
        topic = CircleTopic.parse(json.optJSONObject("topic"));
        hotComment = CircleComment.newInstance(json.optJSONObject("hot_comment"));
        // A nested origin object makes this a forward. A post that arrived as TYPE_NORMAL is
        // switched to TYPE_FORWARD, while an explicit other type such as video is kept.
        originalCircleArticle = parseAsCircleArticle(json.optJSONObject("origin"));
        if (originalCircleArticle != null && type == TYPE_NORMAL) {
            type = TYPE_FORWARD;
        }
        picUrls = new ArrayList<>();
        JSONArray pics = json.optJSONArray("pic_urls");
        for (int i = 0; pics != null && i < pics.length(); i++) {
            JSONObject pic = pics.optJSONObject(i);
            if (pic != null) {
                // Each picture gets the post's createAt, so createAt must be read before this
                // loop.
                picUrls.add(PicUrl.parse(pic, createAt));
            }
        }
        atInfoTexts = GroupConversationActivity.AtInfo.constructJson(json.optJSONArray("at_infos"));
    }

    /**
     * Takes the counts and state of a fresher copy of the same post.
     */
    public void updateWith(CircleArticle other) {
        // Null and self are ignored. id, type and createAt stay as they were, since both copies
        // are the same post.
        if (other == null || other == this) {
            return;
        }
        content = other.content;
        likeCount = other.likeCount;
        liked = other.liked;
        commentCount = other.commentCount;
        shareCount = other.shareCount;
        status = other.status;
        isTop = other.isTop;
        isRecommend = other.isRecommend;
        // Optional parts are taken only when the fresher copy has them, so a partial answer does
        // not wipe them. hotComment, in contrast, is copied even when null, which clears it.
        if (other.user != null) {
            user = other.user;
        }
        if (other.topic != null) {
            topic = other.topic;
        }
        hotComment = other.hotComment;
        // An empty picture list in the fresher copy keeps the current pictures.
        if (!other.picUrls.isEmpty()) {
            picUrls = other.picUrls;
        }
        if (other.video != null) {
            video = other.video;
        }
        if (other.audio != null) {
            audio = other.audio;
        }
    }

    public SpannableStringBuilder createContent(Context context, boolean withTopic) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        if (withTopic && topic != null && !TextUtils.isEmpty(topic.content)) {
            // Example: with withTopic, topic "cats" and text "hi" give "#cats# hi".
            ssb.append('#').append(topic.content).append("# ");
        }
        ssb.append(content == null ? "" : content);
        return ssb;
    }

    public String toStat() {
        // Audio is checked before video and pictures, so a post with both audio and pictures
        // counts as audio. Text with no media gives "word".
        if (isAudioType()) {
            return "audio";
        } else if (isVideoArticle()) {
            return "video";
        } else if (hasImage()) {
            return "pic";
        }
        return "word";
    }

    public boolean hasImage() {
        return picUrls != null && !picUrls.isEmpty();
    }

    public boolean hasVideo() {
        return video != null;
    }

    public boolean hasAudio() {
        return audio != null && !TextUtils.isEmpty(audio.url);
    }

    public boolean hasTopic() {
        return topic != null && !TextUtils.isEmpty(topic.id);
    }

    public boolean isVideoArticle() {
        return video != null;
    }

    public boolean isAudioType() {
        return type == TYPE_AUDIO || hasAudio();
    }

    public boolean isWordsOnly() {
        // Share types are excluded by type, even when they carry no media.
        return !hasImage() && !hasVideo() && !hasAudio() && !isShare();
    }

    public boolean isForward() {
        return type == TYPE_FORWARD || originalCircleArticle != null;
    }

    public boolean isShare() {
        for (int t : SHARE_TYPES) {
            if (t == type) {
                return true;
            }
        }
        return false;
    }

    public boolean isAd() {
        return type == TYPE_AD;
    }

    public boolean isClocked() {
        // Either the clocked type or a non-empty clocked_info array makes a clocked post.
        return type == TYPE_CLOCKED || (clockedInfo != null && clockedInfo.length > 0);
    }

    public boolean isDelete() {
        // Any negative status counts as deleted; 0 and above do not.
        return status < 0;
    }

    public String getVideoUrl() {
        return video == null ? null : video.getVideoUrl();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CircleArticle)) return false;
        return TextUtils.equals(id, ((CircleArticle) o).id);
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }

    /**
     * The clip of a video post; duration is in milliseconds.
     */
    public static class CircleVideo extends QbBean {
        private static final long serialVersionUID = 1287654323459981L;

        public String picUrl;
        public String highUrl;
        public String lowUrl;
        public int width;
        public int height;
        public long duration;

        public static CircleVideo parse(JSONObject json) {
            CircleVideo video = new CircleVideo();
            video.picUrl = ImageInfo.toAbsoluteUrl(json.optString("pic_url"));
            video.highUrl = ImageInfo.toAbsoluteUrl(json.optString("high_url"));
            video.lowUrl = ImageInfo.toAbsoluteUrl(json.optString("low_url"));
            video.width = json.optInt("width");
            video.height = json.optInt("height");
            // The JSON value is multiplied by 1000, so 12.5 becomes 12500.
            video.duration = (long) (json.optDouble("duration", 0) * 1000);
            return video;
        }

        public String getVideoUrl() {
            return TextUtils.isEmpty(highUrl) ? lowUrl : highUrl;
        }

        public float getAspectRatio() {
            if (width <= 0 || height <= 0) {
                // Without a usable size, 16:9 (about 1.78) is returned, so the division below
                // never runs with a zero height.
                return 16F / 9F;
            }
            // Example: 720 by 1280 gives 0.5625.
            return width * 1.0F / height;
        }

        public long getDurationMS() {
            return duration;
        }
    }
}
