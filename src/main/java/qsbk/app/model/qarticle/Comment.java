/*
 * Models a comment on an article together with the comment it replies to and its list of sub
 * comments. All of these are built recursively through newInstance and constructJson, and toJson
 * writes them back under the same keys. Display helpers turn the text, the reply target and the
 * creation time into strings for lists and the detail page. equals and hashCode rest on id alone,
 * while isSending and isValid use the id to tell local copies from server ones.
 */
package qsbk.app.model.qarticle;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import qsbk.app.im.GroupConversationActivity;
import qsbk.app.model.common.QbBean;
import qsbk.app.model.me.CommentUser;

/**
 * A comment on a qiushi article. A comment being sent carries a local id starting with SENDING.
 */
public class Comment extends QbBean {
    private static final long serialVersionUID = 1566220374882167391L;

    /**
     * Local broadcast action sent by sendCommentUpdateBroadcast, with this comment under the extra
     * "comment".
     */
    public static final String ACTION_COMMENT_UPDATE = "qsbk.app.action.COMMENT_UPDATE";
    public static final String SENDING_ID_PREFIX = "SENDING";
    /**
     * constructJson also sets this value when the JSON flag deleted is true, whatever status says.
     */
    public static final int STATUS_DELETED = 1;
    /**
     * How many sub comments a list shows under their main comment.
     */
    public static final int SHOWN_SUB_COMMENTS = 3;

    public String id;
    public String articleId;
    public String content;
    public CommentUser user;
    public int createAt;
    public boolean liked;
    public int likeCount;
    public int status;
    public int hotCommentType;
    public CommentQiushiImage image;
    public Comment reply;
    public int subCommentsCount;
    /**
     * constructJson replaces this with a new list, so a list set from outside is dropped when the
     * comment is parsed again.
     */
    public List<Comment> subComments = new ArrayList<>();
    public ArrayList<GroupConversationActivity.AtInfo> atInfoTexts = new ArrayList<>();

    public Comment() {
    }

    /**
     * Reads a comment object, or the answer of a submit, which carries it under "comment".
     */
    public static Comment newInstance(JSONObject json, String articleId) {
        if (json == null) {
            return null;
        }
        // A submit answer has no top level id but holds the comment under "comment". An object
        // that has an id is read as it is, even if it also has that key.
        if (!json.has("id") && json.optJSONObject("comment") != null) {
            json = json.optJSONObject("comment");
        }
        Comment comment = new Comment();
        comment.constructJson(json, articleId);
        return comment;
    }

    protected void constructJson(JSONObject json, String articleId) {
        id = json.optString("id");
        // article_id from the JSON wins. The passed articleId fills in when the key is missing,
        // and the check below also covers an empty value.
        this.articleId = json.optString("article_id", articleId);
        if (TextUtils.isEmpty(this.articleId)) {
            this.articleId = articleId;
        }
        content = json.optString("content");
        JSONObject userJson = json.optJSONObject("user");
        if (userJson != null) {
            user = new CommentUser().parseBaseInfo(userJson);
        } else if (json.optBoolean("anonymous")) {
            user = CommentUser.instanceAnonymousUser();
        }
        createAt = json.optInt("created_at");
        liked = json.optBoolean("liked");
        likeCount = json.optInt("like_count");
        // deleted:true forces STATUS_DELETED. Otherwise the raw status number is kept, so
        // isDeleted holds only for a status of 1.
        status = json.optBoolean("deleted") ? STATUS_DELETED : json.optInt("status");
        hotCommentType = json.optInt("hot_type");
        JSONObject imageJson = json.optJSONObject("image");
        if (imageJson != null) {
            image = new CommentQiushiImage();
            image.construct(imageJson);
        }
        JSONObject referJson = json.optJSONObject("refer");
        if (referJson != null) {
            // The reply is parsed with this comment's article id and may hold a refer of its own,
            // so nesting goes as deep as the JSON does.
            reply = newInstance(referJson, this.articleId);
        }
        subComments = new ArrayList<>();
        JSONArray subs = json.optJSONArray("sub_comments");
        for (int i = 0; subs != null && i < subs.length(); i++) {
            Comment sub = newInstance(subs.optJSONObject(i), this.articleId);
            if (sub != null) {
                subComments.add(sub);
            }
        }
        // Without the key, the count is the number of parsed entries: two sub comments and no key
        // give 2. A count sent by the server may be larger than the list.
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
            json.put("created_at", createAt);
            json.put("liked", liked);
            json.put("like_count", likeCount);
            json.put("status", status);
            json.put("hot_type", hotCommentType);
            if (image != null) {
                json.put("image", image.toJson());
            }
            if (reply != null) {
                json.put("refer", reply.toJson());
            }
            json.put("sub_comments_count", subCommentsCount);
            JSONArray subs = new JSONArray();
            // The null check lets a comment whose list was set to null from outside still
            // serialize, with an empty array.
            for (int i = 0; subComments != null && i < subComments.size(); i++) {
                subs.put(subComments.get(i).toJson());
            }
            json.put("sub_comments", subs);
            JSONArray ats = new JSONArray();
            // Entries for which AtInfo.toJson gives null are skipped rather than written.
            for (int i = 0; atInfoTexts != null && i < atInfoTexts.size(); i++) {
                JSONObject at = GroupConversationActivity.AtInfo.toJson(atInfoTexts.get(i));
                if (at != null) {
                    ats.put(at);
                }
            }
            json.put("at_infos", ats);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Takes over the picture urls the server gave the sent copy of this comment.
     */
    public void copyDownloadInfo(Comment serverComment) {
        if (serverComment == null || serverComment.image == null) {
            return;
        }
        // A local comment with no picture takes the server image object itself. Otherwise only the
        // urls, format and size are copied onto the local image, and its other fields stay as they
        // were.
        if (image == null) {
            image = serverComment.image;
            return;
        }
        image.url = serverComment.image.url;
        image.bigUrl = serverComment.image.bigUrl;
        image.downloadUrl = serverComment.image.downloadUrl;
        image.webpUrl = serverComment.image.webpUrl;
        image.mediaFormat = serverComment.image.mediaFormat;
        image.width = serverComment.image.width;
        image.height = serverComment.image.height;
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
        // A main id of "-1" means any reply with a user gets the prefix, unless the reply's own id
        // is "-1".
        return createContentInCommentDetail(context, "-1");
    }

    /**
     * The text, led by "回复 name：" when it answers a comment other than mainCommentId.
     */
    public SpannableStringBuilder createContentInCommentDetail(Context context, String mainCommentId) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        // The prefix is left out when the reply target is the main comment itself. Example: main
        // id 10 and a reply to id 12 by user A give "回复 A：text". A reply to id 10 gives just
        // "text".
        if (reply != null && reply.user != null && !TextUtils.equals(reply.id, mainCommentId)) {
            ssb.append("回复 ").append(reply.user.userName == null ? "" : reply.user.userName).append("：");
        }
        ssb.append(content == null ? "" : content);
        return ssb;
    }

    /**
     * One line under the main comment: "name：text", or "name 回复 other：text" when it answers
     * someone other than the main comment.
     */
    public SpannableStringBuilder createContentAsSubComment(Context context, Comment mainComment, boolean withName) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        if (withName && user != null) {
            ssb.append(user.userName == null ? "" : user.userName);
            // The reply name is added only when a main comment is given and the reply target is
            // not that comment. A null mainComment drops the reply part.
            if (reply != null && reply.user != null && mainComment != null && !TextUtils.equals(reply.id, mainComment.id)) {
                ssb.append(" 回复 ").append(reply.user.userName == null ? "" : reply.user.userName);
            }
            ssb.append("：");
        }
        ssb.append(content == null ? "" : content);
        return ssb;
    }

    public String getDisplayTime() {
        return getDisplayTime(createAt);
    }

    public static String getDisplayTime(long createdAtSeconds) {
        // Age is in seconds by the device clock, and a future time gives a negative diff that
        // shows as 刚刚. Example: a diff of 7300 is under a day, and 7300 / 3600 = 2 gives "2小时前".
        // From seven days on, the date is shown instead.
        long diff = System.currentTimeMillis() / 1000 - createdAtSeconds;
        if (diff < 60) {
            return "刚刚";
        } else if (diff < 3600) {
            return diff / 60 + "分钟前";
        } else if (diff < 24 * 3600) {
            return diff / 3600 + "小时前";
        } else if (diff < 7 * 24 * 3600) {
            return diff / (24 * 3600) + "天前";
        }
        // Seconds are turned into milliseconds for Date, and the date is formatted in the device's
        // default time zone.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(createdAtSeconds * 1000));
    }

    public boolean hasImage() {
        return image != null;
    }

    public boolean isGif() {
        return image != null && image.isGif();
    }

    public boolean hasSubComments() {
        return subComments != null && !subComments.isEmpty();
    }

    public boolean needShowSubComments() {
        // Both a non-empty list and a positive count are needed. A count of 0 hides sub comments
        // even when some were parsed.
        return hasSubComments() && subCommentsCount > 0;
    }

    public boolean isDeleted() {
        return status == STATUS_DELETED;
    }

    /**
     * A comment the server knows: it has an id and is not deleted.
     */
    public boolean isValid() {
        // Sending ids such as "-1" or SENDING-prefixed ones are non-empty, yet they also fail
        // here.
        return !TextUtils.isEmpty(id) && !isSending() && !isDeleted();
    }

    public boolean isSending() {
        // "-1" and the SENDING prefix both mark a local copy. The null check is needed because a
        // comment built with the empty constructor has a null id.
        return "-1".equals(id) || (id != null && id.startsWith(SENDING_ID_PREFIX));
    }

    public boolean isOwner(Article article) {
        return article != null && article.user != null && isOwner(article.user.userId);
    }

    public boolean isOwner(String articleUserId) {
        // A null or empty article user id gives false, so a missing id on both sides does not
        // count as a match.
        return user != null && !TextUtils.isEmpty(articleUserId) && TextUtils.equals(user.userId, articleUserId);
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public void sendCommentUpdateBroadcast(Context context) {
        Intent intent = new Intent(ACTION_COMMENT_UPDATE);
        intent.putExtra("comment", this);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Comment)) return false;
        // Comments with the same id are equal whatever their content. Two comments with null ids
        // are also equal, because TextUtils.equals treats two nulls as equal.
        return TextUtils.equals(id, ((Comment) o).id);
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }
}
