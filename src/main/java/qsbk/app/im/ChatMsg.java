package qsbk.app.im;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import qsbk.app.model.me.TalentBean;

/**
 * One chat or system message: its type, its body (data, usually JSON text), the sender and, for
 * pushed messages, the push card.
 */
public class ChatMsg implements Serializable {

    private static final long serialVersionUID = 3790264178264810651L;

    public static final int TYPE_TEXT = 1;
    public static final int TYPE_EMOTION = 5;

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
        return "你收到一条新消息";
    }
}
