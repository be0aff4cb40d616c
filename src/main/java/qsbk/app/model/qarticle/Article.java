/*
 * Models a posted article: it is parsed from server JSON into public fields, written back under
 * the same keys, and refreshed from a newer copy. constructJson is the parse path; subclasses
 * override it and call super, and the JSON constructor rejects missing input. While parsing, media
 * names are made into absolute urls and a single image entry is built when the post carries no
 * attachments. Equality and hashing use the id alone. ArticleState maps the server's state
 * strings, and its adapter lets Gson read and write the same strings.
 */
package qsbk.app.model.qarticle;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.widget.TextView;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import qsbk.app.common.exception.CytatroException;
import qsbk.app.model.common.ImageInfo;
import qsbk.app.model.common.MediaFormat;
import qsbk.app.model.common.QbBean;
import qsbk.app.model.me.BaseUserInfo;
import qsbk.app.utils.QbImageHelper;

/**
 * A qiushi article. format is one of word, image, gif, video and multi.
 */
public class Article extends QbBean {
    private static final long serialVersionUID = 3402585512286270113L;

    public static final String FORMAT_WORD = "word";
    public static final String FORMAT_IMAGE = "image";
    public static final String FORMAT_GIF = "gif";
    public static final String FORMAT_VIDEO = "video";
    public static final String FORMAT_MULTI = "multi";

    public String id;
    public String content;
    /**
     * This default holds only for the no-arg constructor; constructJson sets format again from the
     * JSON.
     */
    public String format = FORMAT_WORD;
    public BaseUserInfo user;
    public boolean anonymous;
    public String image;
    public ArrayList<ImageInfo> imageInfos = new ArrayList<>();
    public String absPicPath;
    public String highUrl;
    public String lowUrl;
    public int duration;
    public int width;
    public int height;
    public int vote_up;
    public int vote_down;
    public String vote;
    public int comment_count;
    public int shareCount;
    public boolean collected;
    public long created_at;
    public Comment hotComment;
    public QiushiTopic qiushiTopic;
    /**
     * As with format, constructJson replaces this default through ArticleState.fromValue.
     */
    public ArticleState state = ArticleState.PUBLISH;
    public int loop;
    public long localReadTime;

    public Article() {
    }

    public Article(JSONObject json) throws CytatroException {
        // Together with the id check in constructJson, an Article built from JSON always has a
        // non-empty id.
        if (json == null) {
            throw new CytatroException("article json is null");
        }
        constructJson(json);
    }

    public static Article createArticle(JSONObject json) throws CytatroException {
        return new Article(json);
    }

    protected void constructJson(JSONObject json) throws CytatroException {
        id = json.optString("id");
        if (TextUtils.isEmpty(id)) {
            throw new CytatroException("article without id");
        }
        content = json.optString("content");
        // The fallback applies only when the key is absent; isWordsOnly also treats an empty
        // format as words.
        format = json.optString("format", FORMAT_WORD);
        anonymous = json.optBoolean("anonymous");
        JSONObject userJson = json.optJSONObject("user");
        // With no user object and anonymous false, user stays null; isMine and toJSONObject both
        // check for that.
        if (userJson != null) {
            user = new BaseUserInfo().parseBaseInfo(userJson);
        } else if (anonymous) {
            user = BaseUserInfo.createAnonymous();
        }
        image = json.optString("image");
        highUrl = ImageInfo.toAbsoluteUrl(json.optString("high_url"));
        lowUrl = ImageInfo.toAbsoluteUrl(json.optString("low_url"));
        absPicPath = ImageInfo.toAbsoluteUrl(json.optString("pic_url"));
        duration = json.optInt("duration");
        JSONArray imageSize = json.optJSONArray("image_size");
        // Needs at least two entries, read as width then height; otherwise both stay 0 and
        // getVideoAspectratio falls back to 16:9.
        if (imageSize != null && imageSize.length() > 1) {
            width = imageSize.optInt(0);
            height = imageSize.optInt(1);
        }
        // The list is replaced rather than appended to, so entries never carry over from an
        // earlier value.
        imageInfos = new ArrayList<>();
        JSONArray attachments = json.optJSONArray("attachments");
        // A missing attachments array skips the loop, and entries that are not objects are
        // dropped.
        for (int i = 0; attachments != null && i < attachments.length(); i++) {
            JSONObject attachment = attachments.optJSONObject(i);
            if (attachment != null) {
                ArticleImage articleImage = new ArticleImage();
                articleImage.construct(attachment);
                imageInfos.add(articleImage);
            }
        }
        // Only when no attachments were parsed, an image or gif post with an image name gets one
        // entry built from that name and the size read above.
        if (imageInfos.isEmpty() && !TextUtils.isEmpty(image) && (isImageArticle() || isGIFArticle())) {
            ArticleImage articleImage = new ArticleImage();
            // The list-size url is the webp form; bigUrl uses the other helper.
            articleImage.url = contentImageUrl(id, image, true);
            articleImage.bigUrl = contentImageUrl(id, image, false);
            articleImage.width = width;
            articleImage.height = height;
            articleImage.mediaFormat = isGIFArticle() ? MediaFormat.IMAGE_GIF : MediaFormat.IMAGE_STATIC;
            imageInfos.add(articleImage);
        }
        JSONObject votes = json.optJSONObject("votes");
        if (votes != null) {
            vote_up = votes.optInt("up");
            vote_down = votes.optInt("down");
        }
        // isNull is true for a missing key as well as a JSON null, so vote is null in both cases
        // rather than an empty string.
        vote = json.isNull("vote") ? null : json.optString("vote");
        comment_count = json.optInt("comments_count");
        shareCount = json.optInt("share_count");
        collected = json.optBoolean("collected");
        created_at = json.optLong("created_at");
        hotComment = Comment.newInstance(json.optJSONObject("hot_comment"), id);
        JSONObject topicJson = json.optJSONObject("topic");
        qiushiTopic = topicJson == null ? null : new QiushiTopic(topicJson);
        // A missing or unrecognised state becomes PUBLISH.
        state = ArticleState.fromValue(json.optString("state"));
    }

    /**
     * The cdn url of an article's picture; the list size is served as webp.
     */
    private static String contentImageUrl(String id, String image, boolean webp) {
        // A name that already holds a scheme is returned as it is.
        if (image.contains("://")) {
            return image;
        }
        try {
            return webp ? QbImageHelper.absoluteUrlOfMediumContentImage(id, image)
                    : QbImageHelper.ManageqiushiAbsoluteUrlOfMediumContentImage(id, image);
        } catch (NumberFormatException e) {
            return ImageInfo.toAbsoluteUrl(image);
        }
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("id", id);
        json.put("content", content);
        json.put("format", format);
        json.put("anonymous", anonymous);
        if (user != null) {
            json.put("user", user.toJSONObject());
        }
        json.put("image", image);
        // Written only when both sides are positive, matching the read, which needs two entries.
        if (width > 0 && height > 0) {
            json.put("image_size", new JSONArray().put(width).put(height));
        }
        json.put("high_url", highUrl);
        json.put("low_url", lowUrl);
        json.put("pic_url", absPicPath);
        json.put("duration", duration);
        JSONArray attachments = new JSONArray();
        for (ImageInfo info : imageInfos) {
            attachments.put(info.toJson());
        }
        json.put("attachments", attachments);
        // Votes are always written, zeros included, so a reparse finds the votes object.
        json.put("votes", new JSONObject().put("up", vote_up).put("down", vote_down));
        json.put("vote", vote);
        json.put("comments_count", comment_count);
        json.put("share_count", shareCount);
        json.put("collected", collected);
        json.put("created_at", created_at);
        if (hotComment != null) {
            json.put("hot_comment", hotComment.toJson());
        }
        if (qiushiTopic != null) {
            json.put("topic", qiushiTopic.toJson());
        }
        // A null state is left out, and the reparse then falls back to PUBLISH.
        if (state != null) {
            json.put("state", state.getValue());
        }
        return json;
    }

    /**
     * Takes the counts and states of a fresher copy of the same article.
     */
    public void updateWith(Article other) {
        // A null or identical copy leaves this article unchanged.
        if (other == null || other == this) {
            return;
        }
        // Counts, vote and collected are copied as they are, even when the newer copy holds zeros.
        vote_up = other.vote_up;
        vote_down = other.vote_down;
        vote = other.vote;
        comment_count = other.comment_count;
        shareCount = other.shareCount;
        collected = other.collected;
        anonymous = other.anonymous;
        if (other.user != null) {
            user = other.user;
        }
        if (other.state != null) {
            state = other.state;
        }
        // Unlike user, state and topic, which are replaced only when the newer copy has them, the
        // hot comment is replaced even by null, so a refresh without one clears it.
        hotComment = other.hotComment;
        if (other.qiushiTopic != null) {
            qiushiTopic = other.qiushiTopic;
        }
    }

    /**
     * The text as a notice shows the original post: the text, or a tag for the media when the post
     * has no words.
     */
    public SpannableStringBuilder createContent(Context context, TextView target) {
        String text = getContent();
        if (TextUtils.isEmpty(text)) {
            // Example: an empty video post shows "[视频]", and empty image, gif or multi posts show
            // "[图片]"; an empty word post stays "".
            text = isVideoArticle() ? "[视频]" : (isImageArticle() || isGIFArticle() || isMulti()) ? "[图片]" : "";
        }
        return new SpannableStringBuilder(text);
    }

    public String getContent() {
        return content == null ? "" : content;
    }

    /**
     * The text with "#topic#" labels taken out.
     */
    public String getContentWithoutLabel() {
        // Removes each run between two '#' signs that has no '#' or line break, then trims the
        // ends: "hi #a# there" becomes "hi  there" with both spaces kept.
        return getContent().replaceAll("#[^#\\n]+#", "").trim();
    }

    public boolean isWordsOnly() {
        return FORMAT_WORD.equals(format) || TextUtils.isEmpty(format);
    }

    public boolean isImageArticle() {
        return FORMAT_IMAGE.equals(format);
    }

    public boolean isGIFArticle() {
        return FORMAT_GIF.equals(format);
    }

    public boolean isVideoArticle() {
        return FORMAT_VIDEO.equals(format);
    }

    public boolean isMulti() {
        return FORMAT_MULTI.equals(format);
    }

    public boolean hasGif() {
        for (ImageInfo info : imageInfos) {
            if (info.isGif()) {
                return true;
            }
        }
        return false;
    }

    public boolean hasQiushiTopic() {
        // A topic object whose id is 0 or less does not count.
        return qiushiTopic != null && qiushiTopic.id > 0;
    }

    public boolean isDelete() {
        return state == ArticleState.DELETE;
    }

    public boolean isMine(String userId) {
        // A null or empty userId never matches, even when the author has no id.
        return user != null && !TextUtils.isEmpty(userId) && userId.equals(user.userId);
    }

    public String getImageUrl() {
        // A video returns its cover picture path; other posts return the first image's url, or the
        // raw image name when the list is empty.
        if (isVideoArticle()) {
            return absPicPath;
        }
        if (!imageInfos.isEmpty()) {
            return imageInfos.get(0).getImageUrl();
        }
        return image;
    }

    public String getVideoUrl() {
        // Prefers the high-quality url and uses the low one only when the high one is empty.
        return TextUtils.isEmpty(highUrl) ? lowUrl : highUrl;
    }

    public float getVideoAspectratio() {
        if (width <= 0 || height <= 0) {
            // Falls back to 16:9 when the size is unknown.
            return 16F / 9F;
        }
        return width * 1.0F / height;
    }

    public long getVideoDurationMs() {
        return duration * 1000L;
    }

    /**
     * Times the video has been played through in this session.
     */
    public int generatePlayNumber() {
        // Returns the loop counter as it stands and does not change it.
        return loop;
    }

    public int getDisplayLaugth() {
        return vote_up;
    }

    public String getStatType() {
        if (isVideoArticle()) {
            return "video";
        } else if (isGIFArticle()) {
            return "gif";
        } else if (isMulti()) {
            return "multi";
        } else if (isImageArticle()) {
            return "pic";
        }
        return "word";
    }

    @Override
    public boolean equals(Object o) {
        // Two copies with different counts are equal when their ids match; two articles with null
        // ids are also equal, and hashCode gives both 0, in keeping with this.
        if (this == o) return true;
        if (!(o instanceof Article)) return false;
        return TextUtils.equals(id, ((Article) o).id);
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }

    public enum ArticleState {
        PUBLISH("publish"), PRIVATE("private"), PENDING("pending"), DELETE("deleted");

        private final String mValue;

        ArticleState(String value) {
            mValue = value;
        }

        public String getValue() {
            return mValue;
        }

        public static ArticleState fromValue(String value) {
            if (!TextUtils.isEmpty(value)) {
                for (ArticleState s : values()) {
                    // Matches either the server value or the constant's name, ignoring case, so
                    // "deleted" and "DELETE" both give DELETE.
                    if (s.mValue.equalsIgnoreCase(value) || s.name().equalsIgnoreCase(value)) {
                        return s;
                    }
                }
            }
            // Empty or unknown values give PUBLISH, never null.
            return PUBLISH;
        }
    }

    /**
     * Gson writes an ArticleState as its server value.
     */
    public static class ArticleStateAdapter implements JsonSerializer<ArticleState>, JsonDeserializer<ArticleState> {
        @Override
        public ArticleState deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            // A missing or JSON-null element gives null here rather than the PUBLISH that
            // fromValue would return.
            return json == null || json.isJsonNull() ? null : ArticleState.fromValue(json.getAsString().toLowerCase(Locale.US));
        }

        @Override
        public JsonElement serialize(ArticleState src, Type typeOfSrc, JsonSerializationContext context) {
            // A null state is written as null, not as a string.
            return src == null ? null : new JsonPrimitive(src.getValue());
        }
    }
}
