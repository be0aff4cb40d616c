/*
 * Parses a full user profile on top of the base info, derives account age in days, and writes the
 * profile back to JSON under the same keys. parseJson is the single parsing path, used by the
 * constructor and by updateServerJsonNearby, which refreshes a held user while keeping its token.
 * toJSONObject writes qb_age, so reparsing that output reuses the stored age instead of
 * recomputing it from created_at. The display helpers map gender, emotion and age to labels.
 */
package qsbk.app.model.me;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A full user profile; the logged-in user is one of these, kept with its token.
 */
public class UserInfo extends BaseUserInfo {
    private static final long serialVersionUID = -3021736115927493318L;

    /**
     * Milliseconds in one day, used to turn elapsed time into whole days.
     */
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;
    /**
     * Accounts younger than this many days count as new.
     */
    public static final int NEW_USER_DAYS = 7;

    public String token;
    public String phone;
    public String bg;
    public String emotion;
    public String hometown;
    public String job;
    public String signature;
    public int hasPayPwd;
    public int qiubaiAge;
    public int remixLevel;
    public int level;
    public String role;
    public long createAt;

    public UserInfo() {
    }

    public UserInfo(JSONObject json) {
        parseJson(json);
    }

    public void parseJson(JSONObject json) {
        if (json == null) {
            return;
        }
        parseBaseInfo(json);
        token = json.optString("token");
        phone = json.optString("phone");
        bg = json.optString("bg");
        emotion = json.optString("emotion");
        hometown = json.optString("hometown");
        job = json.optString("job");
        signature = json.optString("signature");
        // simpleIntro comes from parseBaseInfo just above; when that is empty, the signature
        // stands in for it.
        if (TextUtils.isEmpty(simpleIntro)) {
            simpleIntro = signature;
        }
        hasPayPwd = json.optInt("has_pay_pwd");
        remixLevel = json.optInt("remix_level");
        level = json.optInt("level");
        role = json.optString("role");
        createAt = json.optLong("created_at");
        // An explicit qb_age wins; otherwise the age is derived from created_at, which is in
        // seconds.
        qiubaiAge = json.has("qb_age") ? json.optInt("qb_age") : daysSince(createAt);
    }

    private static int daysSince(long createdAtSeconds) {
        if (createdAtSeconds <= 0) {
            return 0;
        }
        // Example: created 10 days and 5 hours ago gives 10, since the division truncates; a
        // creation time in the future is clamped to 0.
        return (int) Math.max(0, (System.currentTimeMillis() - createdAtSeconds * 1000L) / DAY_MILLIS);
    }

    /**
     * Folds a fresh server copy of the user into the one held, keeping the local token.
     */
    public static UserInfo updateServerJsonNearby(UserInfo user, JSONObject json) {
        if (user == null) {
            // With no held user, the token can come only from the JSON.
            return new UserInfo(json);
        }
        String token = user.token;
        user.parseJson(json);
        // optString returns an empty string for a missing key, so a server copy without a token
        // would erase it; the saved token is put back.
        if (TextUtils.isEmpty(user.token)) {
            user.token = token;
        }
        return user;
    }

    public static boolean isAdmin(UserInfo user) {
        // Either the base class's isAdmin flag or a role of "admin" makes the user an admin.
        return user != null && (user.isAdmin == 1 || "admin".equals(user.role));
    }

    public boolean hasPhone() {
        return !TextUtils.isEmpty(phone);
    }

    public boolean isNewUser() {
        // Example with 7 days: an account 6 days 23 hours old gives 6 and counts as new, while
        // exactly 7 days does not; createAt 0 never counts.
        return createAt > 0 && daysSince(createAt) < NEW_USER_DAYS;
    }

    public long getCreateTimeMillis() {
        // createAt is stored in seconds.
        return createAt * 1000L;
    }

    public String getGenderString() {
        if ("M".equalsIgnoreCase(gender)) {
            return "男";
        } else if ("F".equalsIgnoreCase(gender)) {
            return "女";
        }
        return "unknow";
    }

    public String getEmotionDesc() {
        if (TextUtils.isEmpty(emotion)) {
            return "unknow";
        }
        switch (emotion) {
            case "single":
                return "单身";
            case "dating":
                return "恋爱中";
            case "married":
                return "已婚";
            case "secret":
                return "保密";
            default:
                return emotion;
        }
    }

    /**
     * Label for the profile: the emotion state, or empty when unknown or kept secret.
     */
    public String getRelationshipStatus() {
        if (TextUtils.isEmpty(emotion) || "secret".equals(emotion)) {
            return "";
        }
        return getEmotionDesc();
    }

    public int getQiubaiAgeMonth() {
        // Months are taken as 30 days, so 59 days gives 1.
        return qiubaiAge / 30;
    }

    public String getQiubaiAge() {
        // Example: 400 days gives 1 year, 45 gives 1 month, and 0 shows as 1 day because of the
        // max.
        if (qiubaiAge >= 365) {
            return "糗龄" + (qiubaiAge / 365) + "年";
        } else if (qiubaiAge >= 30) {
            return "糗龄" + (qiubaiAge / 30) + "个月";
        }
        return "糗龄" + Math.max(qiubaiAge, 1) + "天";
    }

    @Override
    public JSONObject toJSONObject() {
        // On a JSONException the caller gets an empty object, not a partly filled one.
        try {
            JSONObject json = super.toJSONObject();
            json.put("token", token);
            json.put("phone", phone);
            json.put("bg", bg);
            json.put("emotion", emotion);
            json.put("hometown", hometown);
            json.put("job", job);
            json.put("signature", signature);
            json.put("has_pay_pwd", hasPayPwd);
            json.put("qb_age", qiubaiAge);
            json.put("remix_level", remixLevel);
            json.put("level", level);
            json.put("role", role);
            json.put("created_at", createAt);
            return json;
        } catch (JSONException e) {
            e.printStackTrace();
            return new JSONObject();
        }
    }
}
