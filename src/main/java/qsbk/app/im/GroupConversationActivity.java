/*
 * Opens a group chat and carries the type for "@" mentions. launch builds the group peer id and
 * fills the same intent keys as a one-to-one chat, with user type 2. It sets no relationship, so
 * the inherited init marks a chat started here as temporary. AtInfo turns mentions into JSON and
 * back, keeping only entries with a user id.
 */
package qsbk.app.im;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import qsbk.app.QsbkApp;
import qsbk.app.common.widget.TextBlockSpan;
import qsbk.app.model.im.GroupInfo;

/**
 * A group's chat: the same screen as a one-to-one chat, its messages addressed to the group
 * (ChatMsg.GROUP_PREFIX + group id), which the IM relay passes to every member.
 */
public class GroupConversationActivity extends ConversationActivity {

    public static void launch(Context context, GroupInfo group) {
        if (group != null) {
            // For example, group id 123 becomes the peer id "group:123".
            launch(context, ChatMsg.GROUP_PREFIX + group.id, group.name, group.icon);
        }
    }

    public static void launch(Context context, String groupPeerId, String groupName, String groupIcon) {
        if (!QsbkApp.isUserLogin()) {
            return;
        }
        Intent intent = new Intent(context, GroupConversationActivity.class);
        intent.putExtra(KEY_USER_ID, QsbkApp.getLoginUserInfo().userId);
        intent.putExtra(KEY_TO_ID, groupPeerId);
        intent.putExtra(KEY_TO_NICK, groupName);
        intent.putExtra(KEY_TO_ICON, groupIcon);
        // Group chats send 2 here, while the one-to-one launch sends 1.
        intent.putExtra(KEY_USER_TYPE, 2);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * A user mentioned with "@" in a comment or message: who, and the span marking the name in the
     * text being edited.
     */
    public static class AtInfo implements Serializable {
        private static final long serialVersionUID = 3309178045131720411L;

        public String uid;
        public String name;
        /**
         * Transient, so the span lives only in the edited text and is dropped when the object is
         * serialized.
         */
        public transient TextBlockSpan span;

        public static JSONObject toJson(AtInfo info) {
            // A mention without a user id gives no JSON.
            if (info == null || TextUtils.isEmpty(info.uid)) {
                return null;
            }
            JSONObject json = new JSONObject();
            try {
                json.put("uid", info.uid);
                json.put("name", info.name);
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
            return json;
        }

        public static ArrayList<AtInfo> constructJson(JSONArray array) {
            ArrayList<AtInfo> list = new ArrayList<>();
            // A null array gives an empty list, and entries without a uid are skipped.
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject json = array.optJSONObject(i);
                if (json != null && !TextUtils.isEmpty(json.optString("uid"))) {
                    AtInfo info = new AtInfo();
                    info.uid = json.optString("uid");
                    info.name = json.optString("name");
                    list.add(info);
                }
            }
            return list;
        }
    }
}
