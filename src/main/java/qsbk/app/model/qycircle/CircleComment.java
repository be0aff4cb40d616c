/*
 * Models a comment on a circle post. newInstance parses it recursively with its reply and sub
 * comments, toJson writes it back, and update refreshes it from the server answer once sending
 * ends. Display helpers build the text lines for lists and the detail page, with an isAudio switch
 * that shows a fixed name in place of user names. delete posts to an endpoint built from articleId
 * and id, so both must already hold the server's values.
 */
package qsbk.app.model.qycircle;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import qsbk.app.QsbkApp;
import qsbk.app.common.http.SimpleCallBack;
import qsbk.app.common.http.SimpleHttpTask;
import qsbk.app.im.GroupConversationActivity;
import qsbk.app.model.common.ImageInfo;
import qsbk.app.model.common.QbBean;
import qsbk.app.model.me.CommentUser;
import qsbk.app.model.qarticle.Comment;

import static qsbk.app.core.net.UrlConstants.API_DOMAIN;

/**
 * A comment on a circle post. status 1 is a live comment, 0 a deleted one. A comment being sent
 * carries the local id -1.
 */
public class CircleComment extends QbBean {
    private static final long serialVersionUID = -2681147012296519033L;

    /**
     * delete fills this with articleId first, then id.
     */
    public static final String CIRCLE_DELETE_COMMENT = API_DOMAIN + "/circle/article/%s/comment/%s/delete";
    /**
     * Id of a comment shown locally before the server has answered.
     */
    public static final String LOCAL_ID = "-1";
    public static final int STATUS_DELETED = 0;
    public static final int STATUS_NORMAL = 1;

    public String id;
    public String articleId;
    public String content;
    public CommentUser user;
    public int createTime;
    /**
     * Defaults to live, and constructJson keeps that default when status is missing, so only an
     * explicit 0 marks a deleted comment.
     */
    public int status = STATUS_NORMAL;
    public boolean liked;
    public int likeCount;
    public boolean is_me;
    public int hotCommentType;
    /**
     * Neither read from nor written to JSON; it starts true on each new instance.
     */
    public boolean isLocalComtentFold = true;
    public CommentCircleImage image;
    public CommentCircleImage smallImage;
    public CommentCircleImage bigImage;
    public AudioBean audio;
    public CircleComment reply;
    public int subCommentsCount;
    public List<CircleComment> subComments = new ArrayList<>();
    public ArrayList<GroupConversationActivity.AtInfo> atInfoTexts = new ArrayList<>();

    public CircleComment() {
    }

    public static CircleComment newInstance(JSONObject json) {
        if (json == null) {
            return null;
        }
        CircleComment comment = new CircleComment();
        comment.constructJson(json);
        return comment;
    }

    private void constructJson(JSONObject json) {
        id = json.optString("id");
        articleId = json.optString("article_id");
        content = json.optString("content");
        JSONObject userJson = json.optJSONObject("user");
        if (userJson != null) {
            user = new CommentUser().parseBaseInfo(userJson);
        }
        createTime = json.optInt("created_at");
        status = json.optInt("status", STATUS_NORMAL);
        liked = json.optBoolean("liked");
        likeCount = json.optInt("like_count");
        is_me = json.optBoolean("is_me");
        hotCommentType = json.optInt("hot_type");
        JSONObject imageJson = json.optJSONObject("image");
        if (imageJson != null) {
            // The picture may come as an image object or only as a pic_url string. In the second
            // case the same url serves as both the small and the big url.
            smallImage = CommentCircleImage.parse(imageJson);
        } else if (!TextUtils.isEmpty(json.optString("pic_url"))) {
            smallImage = new CommentCircleImage();
            smallImage.url = ImageInfo.toAbsoluteUrl(json.optString("pic_url"));
            smallImage.bigUrl = smallImage.url;
        }
        // After parsing, image and smallImage are the same object. hasImage reads smallImage,
        // while isImageLong reads image.
        image = smallImage;
        JSONObject bigJson = json.optJSONObject("big_image");
        bigImage = bigJson == null ? null : CommentCircleImage.parse(bigJson);
        JSONObject audioJson = json.optJSONObject("audio");
        if (audioJson != null) {
            audio = new AudioBean();
            audio.url = ImageInfo.toAbsoluteUrl(audioJson.optString("url"));
            audio.duration = (float) audioJson.optDouble("duration", 0);
        }
        JSONObject replyJson = json.optJSONObject("reply");
        // reply is preferred over refer. When neither is an object, newInstance gives null and
        // reply stays null.
        reply = newInstance(replyJson != null ? replyJson : json.optJSONObject("refer"));
        subComments = new ArrayList<>();
        JSONArray subs = json.optJSONArray("sub_comments");
        for (int i = 0; subs != null && i < subs.length(); i++) {
            CircleComment sub = newInstance(subs.optJSONObject(i));
            if (sub != null) {
                subComments.add(sub);
            }
        }
        // Without the key, the count falls back to the parsed list size: three entries give 3.
        subCommentsCount = json.optInt("sub_comments_count", subComments.size());
        atInfoTexts = GroupConversationActivity.AtInfo.constructJson(json.optJSONArray("at_infos"));
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
            json.put("article_id", articleId);
            json.put("content", content);
            if (user != null) {
                json.put("user", user.toJSONObject());
            }
            json.put("created_at", createTime);
            json.put("status", status);
            json.put("liked", liked);
            json.put("like_count", likeCount);
            json.put("is_me", is_me);
            // Only the small picture is written, under "image", so parsing the result again puts
            // it back into both image and smallImage.
            if (smallImage != null) {
                json.put("image", smallImage.toJson());
            }
            if (audio != null) {
                // Audio is written as a nested object with url and duration, the same shape
                // constructJson reads.
                json.put("audio", new JSONObject().put("url", audio.url).put("duration", audio.duration));
            }
            json.put("sub_comments_count", subCommentsCount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Takes what the server answered for this comment once it was sent.
     */
    public void update(CircleComment other) {
        if (other == null) {
            return;
        }
        // An empty id or article id and a zero time in the answer leave the local values. content,
        // status, liked and likeCount are copied even when empty or zero.
        if (!TextUtils.isEmpty(other.id)) {
            id = other.id;
        }
        if (!TextUtils.isEmpty(other.articleId)) {
            articleId = other.articleId;
        }
        content = other.content;
        if (other.user != null) {
            user = other.user;
        }
        if (other.createTime > 0) {
            createTime = other.createTime;
        }
        status = other.status;
        liked = other.liked;
        likeCount = other.likeCount;
        // The three picture fields move together, and only when the answer has a small picture, so
        // a local picture survives an answer without one.
        if (other.smallImage != null) {
            smallImage = other.smallImage;
            image = other.image;
            bigImage = other.bigImage;
        }
        if (other.audio != null) {
            audio = other.audio;
        }
        if (other.reply != null) {
            reply = other.reply;
        }
        // An empty at list in the answer keeps the local list.
        if (other.atInfoTexts != null && !other.atInfoTexts.isEmpty()) {
            atInfoTexts = other.atInfoTexts;
        }
    }

    public void delete(SimpleCallBack callBack) {
        // The url takes articleId and id as they are, so a comment still marked sending puts "-1"
        // into it.
        SimpleHttpTask task = new SimpleHttpTask(SimpleHttpTask.METHOD_POST, String.format(CIRCLE_DELETE_COMMENT, articleId, id), callBack);
        task.execute();
    }

    /**
     * The text followed by "[图片]" when the comment carries a picture.
     */
    public SpannableStringBuilder createContentWithImageSuffix(Context context) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(content == null ? "" : content);
        if (hasImage()) {
            ssb.append("[图片]");
        }
        return ssb;
    }

    public SpannableStringBuilder createContent(Context context) {
        return new SpannableStringBuilder(content == null ? "" : content);
    }

    public SpannableStringBuilder createCompatContent(Context context) {
        // A main id of "-1" prefixes any reply unless its own id is "-1". Names are shown because
        // isAudio is false.
        return createContentInCommentDetail(context, "-1", false);
    }

    public SpannableStringBuilder createContentInCommentDetail(Context context, String mainCommentId) {
        return createContentInCommentDetail(context, mainCommentId, false);
    }

    /**
     * The text, led by "回复 name：" when it answers a comment other than mainCommentId; in the
     * voice tree hole names stay hidden.
     */
    public SpannableStringBuilder createContentInCommentDetail(Context context, String mainCommentId, boolean isAudio) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        if (reply != null && reply.user != null && !TextUtils.equals(reply.id, mainCommentId)) {
            // Example: a reply to id 7 by user A under main id 5 gives "回复 A：text", or "回复
            // 树洞用户：text" with isAudio.
            String name = isAudio ? "树洞用户" : reply.user.userName;
            ssb.append("回复 ").append(name == null ? "" : name).append("：");
        }
        ssb.append(content == null ? "" : content);
        return ssb;
    }

    /**
     * One line under the main comment: "name：text", or "name 回复 other：text" when it answers
     * someone other than the main comment's author; in the voice tree hole names stay hidden.
     */
    public SpannableStringBuilder createContentAsSubComment(Context context, CircleComment mainComment, boolean withName, boolean isAudio) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        if (withName && user != null) {
            ssb.append(isAudio ? "树洞用户" : (user.userName == null ? "" : user.userName));
            // With isAudio the reply part is dropped entirely rather than renamed, so the line
            // reads "树洞用户：text".
            if (!isAudio && reply != null && reply.user != null && mainComment != null && !TextUtils.equals(reply.id, mainComment.id)) {
                ssb.append(" 回复 ").append(reply.user.userName == null ? "" : reply.user.userName);
            }
            ssb.append("：");
        }
        ssb.append(content == null ? "" : content);
        return ssb;
    }

    public String getDisplayTime() {
        // Uses the same age steps as article comments, with createTime in seconds.
        return Comment.getDisplayTime(createTime);
    }

    public boolean hasImage() {
        return smallImage != null;
    }

    public boolean isImageLong() {
        return image != null && image.isLong();
    }

    public boolean hasAudio() {
        return audio != null && !TextUtils.isEmpty(audio.url);
    }

    public boolean hasSubComments() {
        return subComments != null && !subComments.isEmpty();
    }

    public boolean needShowSubComments() {
        return hasSubComments() && subCommentsCount > 0;
    }

    public boolean isAnonymous() {
        // A missing user counts as anonymous.
        return user == null || user.isAnonymous();
    }

    /**
     * In the voice tree hole users are anonymous, so whether a comment is the user's own comes from
     * the server's is_me.
     */
    public boolean isAudioCommentIsMe() {
        // Otherwise the comment user's id is compared with the logged-in user's id, and the login
        // info is read only after isUserLogin is true.
        return is_me || (user != null && QsbkApp.isUserLogin() && TextUtils.equals(user.userId, QsbkApp.getLoginUserInfo().userId));
    }

    public boolean isDeleted() {
        return status == STATUS_DELETED;
    }

    public void setDeleteStatus(int status) {
        // Takes any value. Only STATUS_DELETED, which is 0, makes isDeleted true.
        this.status = status;
    }

    public boolean isSending() {
        // Both LOCAL_ID and the article comment's SENDING prefix count as sending.
        return LOCAL_ID.equals(id) || (id != null && id.startsWith(Comment.SENDING_ID_PREFIX));
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CircleComment)) return false;
        // Equal by id alone, and two comments with null ids are equal.
        return TextUtils.equals(id, ((CircleComment) o).id);
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }
}
