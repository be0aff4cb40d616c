/*
 * Holds the common user fields and fills them by two routes: Gson, whose SerializedName keys give
 * the written name and the extra names accepted on read, and parseBaseInfo, which reads an
 * org.json object with its own fallback keys. toJSONObject writes the fields under the keys
 * parseBaseInfo reads first, so its output can be parsed back, and copyBaseUserInfoToThis copies
 * one user's fields onto another. The IUser accessors return the fields as they stand, and
 * equality and hashing go by userId alone.
 */
package qsbk.app.model.me;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import qsbk.app.model.common.QbBean;
import qsbk.app.model.common.Relationship;

/**
 * The part of a user that lists, comments and articles carry.
 */
public class BaseUserInfo extends QbBean implements IUser {
    private static final long serialVersionUID = 7381470981625903812L;

    /**
     * A user with this id counts as anonymous even when the isAnonymous flag is false.
     */
    public static final String ANONYMOUS_USER_ID = "63443";
    /**
     * Values of state, read from the "state" key.
     */
    public static final int STATE_NORMAL = 0;
    public static final int STATE_SUSPENDED = 1;
    public static final int STATE_CLOSED = 2;
    public static final int NICK_STATUS_SPECIAL = 1;

    /**
     * On a Gson read, "login" or any of the alternates fills the field; a Gson write uses "login".
     */
    @SerializedName(value = "login", alternate = {"name", "user_name", "userName"})
    public String userName;
    @SerializedName(value = "id", alternate = {"uid", "user_id", "userId"})
    public String userId;
    @SerializedName(value = "icon", alternate = {"avatar", "userIcon"})
    public String userIcon;
    public long birthday;
    public int age;
    public String gender;
    public String astrology;
    public String haunt;
    public long silenceTime;
    public Relationship relationship;
    public String simpleIntro;
    public boolean alreadyInGroup;
    public int nickStatus;
    public String comeFrom;
    public int isAdmin;
    public boolean isOwner;
    public boolean isMe;
    public String photoFrame;
    public String desc;
    public boolean isAnonymous;
    public String mediumPicUrl;
    public String thumbPicUrl;
    public int state;
    @SerializedName(value = "is_new", alternate = {"isNewFans"})
    public boolean isNewFans;
    /**
     * Both lists start empty and are replaced, not appended to, by parseBaseInfo.
     */
    public List<TalentBean> talents = new ArrayList<>();
    public List<Title> titles = new ArrayList<>();

    public BaseUserInfo() {
    }

    @Override
    public String name() {
        return userName;
    }

    @Override
    public String uid() {
        return userId;
    }

    @Override
    public String icon() {
        return userIcon;
    }

    @Override
    public String thumbUrl() {
        return thumbPicUrl;
    }

    @Override
    public String mediumUrl() {
        return mediumPicUrl;
    }

    /**
     * The anonymous user gets both the fixed id and the flag, so isAnonymous() holds by either
     * test.
     */
    public static BaseUserInfo createAnonymous() {
        BaseUserInfo user = new BaseUserInfo();
        user.userId = ANONYMOUS_USER_ID;
        user.userName = "匿名用户";
        user.isAnonymous = true;
        return user;
    }

    public boolean isAnonymous() {
        return isAnonymous || ANONYMOUS_USER_ID.equals(userId);
    }

    public boolean isSuspended() {
        return state == STATE_SUSPENDED;
    }

    public boolean isClosed() {
        return state == STATE_CLOSED;
    }

    /**
     * Gender is compared ignoring case with "M" or "F"; null or any other text makes both checks
     * false.
     */
    public boolean isMale() {
        return "M".equalsIgnoreCase(gender);
    }

    public boolean isFemale() {
        return "F".equalsIgnoreCase(gender);
    }

    public boolean isNickSpecial() {
        return nickStatus == NICK_STATUS_SPECIAL;
    }

    /**
     * Reads a user object ("id"/"uid"/"user_id", "login", "icon", ...) into this instance; null when
     * the object is null.
     */
    public BaseUserInfo parseBaseInfo(JSONObject object) {
        // On a null object the fields are left as they were and null is returned, so a caller
        // chaining on the result must check it.
        if (object == null) {
            return null;
        }
        // Each firstNonEmpty call tries its keys in order and takes the first usable value, so
        // these three fields are "" rather than null when no key has one.
        userId = firstNonEmpty(object, "id", "uid", "user_id");
        userName = firstNonEmpty(object, "login", "name", "user_name");
        userIcon = firstNonEmpty(object, "icon", "avatar");
        birthday = object.optLong("birthday");
        age = object.optInt("age");
        gender = object.optString("gender");
        astrology = object.optString("astrology");
        haunt = object.optString("haunt");
        silenceTime = object.optLong("silence_time");
        String rel = object.optString("relationship");
        // A missing relationship stays null, while an unknown non-empty string becomes NO_REL.
        relationship = TextUtils.isEmpty(rel) ? null : Relationship.getRelationShipFromStr(rel);
        simpleIntro = firstNonEmpty(object, "introduce", "signature");
        alreadyInGroup = object.optBoolean("in_group");
        nickStatus = object.optInt("nick_status");
        comeFrom = object.optString("come_from");
        // A role of "admin" forces 1; any other role defers to the numeric "is_admin", which reads
        // 0 when absent.
        isAdmin = "admin".equals(object.optString("role")) ? 1 : object.optInt("is_admin");
        isOwner = object.optBoolean("is_owner");
        isMe = object.optBoolean("is_me");
        photoFrame = object.optString("photo_frame");
        desc = object.optString("desc");
        isAnonymous = object.optBoolean("anonymous");
        mediumPicUrl = object.optString("medium");
        thumbPicUrl = object.optString("thumb");
        state = object.optInt("state");
        isNewFans = object.optBoolean("is_new");
        talents = new ArrayList<>();
        JSONArray talentArray = object.optJSONArray("talents");
        // Entries that are not objects are skipped; a missing array leaves the list empty.
        for (int i = 0; talentArray != null && i < talentArray.length(); i++) {
            JSONObject t = talentArray.optJSONObject(i);
            if (t != null) {
                TalentBean bean = new TalentBean();
                bean.cmd = t.optInt("cmd");
                bean.cmd_desc = t.optString("cmd_desc");
                talents.add(bean);
            }
        }
        titles = new ArrayList<>();
        JSONArray titleArray = object.optJSONArray("titles");
        for (int i = 0; titleArray != null && i < titleArray.length(); i++) {
            JSONObject t = titleArray.optJSONObject(i);
            if (t != null) {
                // The constructor takes cmd_desc, deeplink and icon, in that order; cmd and remark
                // are set after it.
                Title title = new Title(t.optString("cmd_desc"), t.optString("deeplink"), t.optString("icon"));
                title.cmd = t.optInt("cmd");
                title.remark = t.optString("remark");
                titles.add(title);
            }
        }
        return this;
    }

    /**
     * The literal "null" is skipped too, as Android's optString turns a JSON null into that text;
     * when no key has a value the result is "".
     */
    static String firstNonEmpty(JSONObject object, String... keys) {
        for (String key : keys) {
            String value = object.optString(key);
            if (!TextUtils.isEmpty(value) && !"null".equals(value)) {
                return value;
            }
        }
        return "";
    }

    /**
     * Does nothing if either side is null; talents and titles are copied as references, so both
     * users then share the same lists and a change through one shows in the other.
     */
    public static void copyBaseUserInfoToThis(BaseUserInfo from, BaseUserInfo to) {
        if (from == null || to == null) {
            return;
        }
        to.userName = from.userName;
        to.userId = from.userId;
        to.userIcon = from.userIcon;
        to.birthday = from.birthday;
        to.age = from.age;
        to.gender = from.gender;
        to.astrology = from.astrology;
        to.haunt = from.haunt;
        to.silenceTime = from.silenceTime;
        to.relationship = from.relationship;
        to.simpleIntro = from.simpleIntro;
        to.alreadyInGroup = from.alreadyInGroup;
        to.nickStatus = from.nickStatus;
        to.comeFrom = from.comeFrom;
        to.isAdmin = from.isAdmin;
        to.isOwner = from.isOwner;
        to.isMe = from.isMe;
        to.photoFrame = from.photoFrame;
        to.desc = from.desc;
        to.isAnonymous = from.isAnonymous;
        to.mediumPicUrl = from.mediumPicUrl;
        to.thumbPicUrl = from.thumbPicUrl;
        to.state = from.state;
        to.isNewFans = from.isNewFans;
        to.talents = from.talents;
        to.titles = from.titles;
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject json = new JSONObject();
        // put with a null value removes the key on Android's JSONObject, so null strings are left
        // out rather than written as null.
        json.put("id", userId);
        json.put("login", userName);
        json.put("icon", userIcon);
        json.put("birthday", birthday);
        json.put("age", age);
        json.put("gender", gender);
        json.put("astrology", astrology);
        json.put("haunt", haunt);
        json.put("silence_time", silenceTime);
        // relationship is written as its lower-case name, which getRelationShipFromStr reads back;
        // when null the key is omitted and parseBaseInfo then leaves relationship null.
        if (relationship != null) {
            json.put("relationship", relationship.getRelationship());
        }
        // simpleIntro goes under "introduce", the first key parseBaseInfo tries for it.
        json.put("introduce", simpleIntro);
        json.put("in_group", alreadyInGroup);
        json.put("nick_status", nickStatus);
        json.put("come_from", comeFrom);
        json.put("is_admin", isAdmin);
        json.put("is_owner", isOwner);
        json.put("is_me", isMe);
        json.put("photo_frame", photoFrame);
        json.put("desc", desc);
        json.put("anonymous", isAnonymous);
        json.put("medium", mediumPicUrl);
        json.put("thumb", thumbPicUrl);
        json.put("state", state);
        JSONArray talentArray = new JSONArray();
        // A null list writes an empty array rather than failing.
        for (int i = 0; talents != null && i < talents.size(); i++) {
            TalentBean bean = talents.get(i);
            talentArray.put(new JSONObject().put("cmd", bean.cmd).put("cmd_desc", bean.cmd_desc));
        }
        json.put("talents", talentArray);
        JSONArray titleArray = new JSONArray();
        for (int i = 0; titles != null && i < titles.size(); i++) {
            Title t = titles.get(i);
            titleArray.put(new JSONObject().put("cmd", t.cmd).put("cmd_desc", t.cmd_desc).put("remark", t.remark)
                    .put("deeplink", t.deeplink).put("icon", t.icon));
        }
        json.put("titles", titleArray);
        return json;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof BaseUserInfo)) return false;
        // Two users with equal ids are equal whatever else differs, and two with null ids are
        // equal too; subclasses take part through instanceof.
        return TextUtils.equals(userId, ((BaseUserInfo) o).userId);
    }

    @Override
    public int hashCode() {
        return userId != null ? userId.hashCode() : 0;
    }
}
