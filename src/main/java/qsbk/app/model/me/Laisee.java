/*
 * Turns a chat red packet's server JSON into an object and answers questions about its state.
 * createLaiseeFromJson is the entry point: it rejects unusable JSON, picks LaiseeVoice when the
 * type is "voice" and lets the chosen class's parse fill the fields. isEmpty, isExpired and isGot
 * read the parsed status, count, remain and got values, and isMine compares the sender with the
 * logged-in user.
 */
package qsbk.app.model.me;

import android.text.TextUtils;

import org.json.JSONObject;

import qsbk.app.QsbkApp;
import qsbk.app.model.common.QbBean;

/**
 * A red packet ("红包") sent in a chat. secret comes with the chat message, not with the detail.
 */
public class Laisee extends QbBean {
    private static final long serialVersionUID = -2293675931045216437L;

    public static final String TYPE_P2P = "p2p";
    public static final String TYPE_GROUP = "group";
    public static final String TYPE_ACTIVITY = "activity";
    public static final String TYPE_VOICE = "voice";
    public static final int STATUS_EMPTY = 1;
    public static final int STATUS_EXPIRED = 2;

    public String id;
    public String secret;
    public String type;
    public String content;
    public String senderId;
    public String senderName;
    public String senderIcon;
    public String money;
    public int count;
    public int remain;
    public int status;
    public boolean got;

    public static Laisee createLaiseeFromJson(JSONObject json) {
        // A null JSON object or an absent or empty id gives null rather than a half-filled packet,
        // so callers must check for null.
        if (json == null || TextUtils.isEmpty(json.optString("id"))) {
            return null;
        }
        // The subclass is chosen before parse runs, so LaiseeVoice's override of parse also reads
        // its phrase.
        Laisee laisee = TYPE_VOICE.equals(json.optString("type")) ? new LaiseeVoice() : new Laisee();
        laisee.parse(json);
        return laisee;
    }

    protected void parse(JSONObject json) {
        id = json.optString("id");
        secret = json.optString("secret");
        // Falls back to p2p only when the key is absent; an empty type string stays empty and
        // makes isP2P false.
        type = json.optString("type", TYPE_P2P);
        content = json.optString("content");
        JSONObject sender = json.optJSONObject("sender");
        // Without a sender object the three sender fields stay null, and isMine then never matches
        // a logged-in user id.
        if (sender != null) {
            senderId = sender.optString("id");
            senderName = sender.optString("login");
            senderIcon = sender.optString("icon");
        }
        money = json.optString("money");
        count = json.optInt("count");
        remain = json.optInt("remain");
        status = json.optInt("status");
        got = json.optBoolean("got");
    }

    public boolean isP2P() {
        return TYPE_P2P.equals(type);
    }

    public boolean isActivityLaisee() {
        return TYPE_ACTIVITY.equals(type);
    }

    public boolean isEmpty() {
        // Example: status 0, count 5, remain 0 counts as empty; count 0 with remain 0 is empty
        // only if status is STATUS_EMPTY.
        return status == STATUS_EMPTY || (count > 0 && remain <= 0);
    }

    public boolean isExpired() {
        return status == STATUS_EXPIRED;
    }

    public boolean isGot() {
        return got;
    }

    public boolean isMine() {
        // getLoginUserInfo is read only after isUserLogin returns true.
        return QsbkApp.isUserLogin() && TextUtils.equals(senderId, QsbkApp.getLoginUserInfo().userId);
    }
}
