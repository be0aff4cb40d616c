package qsbk.app.im;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import qsbk.app.model.me.TalentBean;

/**
 * One chat or system message: its type, its body (data, usually JSON text), the sender and, for
 * pushed messages, the push card.
 */
public class ChatMsg implements Serializable {

    private static final long serialVersionUID = 3790264178264810651L;

    public static final int TYPE_TEXT = 1;
    public static final int TYPE_VOICE = 3;
    public static final int TYPE_EMOTION = 5;
    /** A shared post: data is a QiushiShareMsg as JSON (article_id, plain_text, type, cover). */
    public static final int TYPE_QIUSHI_SHARE = 16;
    /** A red packet: data is the packet as JSON (id, secret, type, content). */
    public static final int TYPE_LAISEE = 20;
    /** A command that deletes local sessions: data is {"delsession":[uid, ...]}. */
    public static final int TYPE_DEL_SESSION = 201;

    /** The "to" of a group message: this prefix and the group id. */
    public static final String GROUP_PREFIX = "group:";

    public static final int STATE_SENDING = 1;
    public static final int STATE_SENT = 2;
    public static final int STATE_FAIL = 3;

    /** What a notification shows for a pushed message, and where tapping it leads. */
    public static class PushCustom implements Serializable {
        private static final long serialVersionUID = -2151530581718407319L;
        public String id;
        public String title;
        public String subTitle;
        public String deepLink;
    }

    public int type;
    public String data;
    public long dbid;
    /** The other party of the conversation. */
    public String uid;
    public String from;
    public String fromnick;
    public String fromicon;
    public String photoFrame;
    public ArrayList<TalentBean> talents = new ArrayList<>();
    public PushCustom push_custom;
    /** The receiver: a user id, or a group id for group messages. */
    public String to;
    public String tonick;
    public String toicon;
    public String msgid;
    public long time;
    public int status;
    /** Whether the logged-in user sent it. */
    public boolean isOut;
    /** The chat source (an IMChatMsgSource as JSON) sent with a chat's first message. */
    public String source;

    public ChatMsg() {
    }

    public ChatMsg(int type, String data) {
        this.type = type;
        this.data = data;
    }

    /** The sender's talent badges. */
    public List<TalentBean> getV() {
        return talents;
    }

    public String getFromNick() {
        return fromnick;
    }

    public String getFromIcon() {
        return fromicon;
    }

    /** The one-line text a notification or a conversation list shows for this message. */
    public String getMsgTips() {
        if (type == TYPE_TEXT && !TextUtils.isEmpty(data)) {
            return data;
        }
        if (type == TYPE_EMOTION) {
            return "[表情]";
        }
        if (type == TYPE_VOICE) {
            return "[语音]";
        }
        if (type == TYPE_LAISEE) {
            return "[红包]";
        }
        if (type == TYPE_QIUSHI_SHARE) {
            return "[分享]";
        }
        return "你收到一条新消息";
    }

    public boolean isGroupMsg() {
        return to != null && to.startsWith(GROUP_PREFIX);
    }

    /** The session this message belongs to: the group, or the other user. */
    public String getPeerId() {
        return isGroupMsg() || isOut ? to : from;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("type", type);
            json.put("data", data);
            json.put("from", from);
            json.put("fromnick", fromnick);
            json.put("fromicon", fromicon);
            json.put("to", to);
            json.put("tonick", tonick);
            json.put("toicon", toicon);
            json.put("msgid", msgid);
            json.put("time", time);
            json.put("source", source);
        } catch (JSONException ignored) {
        }
        return json;
    }

    public static ChatMsg fromJson(JSONObject json) {
        ChatMsg msg = new ChatMsg(json.optInt("type"), json.optString("data", null));
        msg.from = json.optString("from", null);
        msg.fromnick = json.optString("fromnick", null);
        msg.fromicon = json.optString("fromicon", null);
        msg.to = json.optString("to", null);
        msg.tonick = json.optString("tonick", null);
        msg.toicon = json.optString("toicon", null);
        msg.msgid = json.optString("msgid", null);
        msg.time = json.optLong("time", System.currentTimeMillis());
        msg.source = json.optString("source", null);
        msg.uid = msg.from;
        return msg;
    }
}
