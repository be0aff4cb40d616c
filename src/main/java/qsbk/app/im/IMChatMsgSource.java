package qsbk.app.im;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Where a chat with another user started: a type (1/6 nearby, 2/3 a post, 4 other, 5 name search,
 * 7 a group, 8 a circle post, 9 a live room, 10 a voice room), the user and a value. For a group
 * the value is "groupId:groupName".
 */
public class IMChatMsgSource {

    public static class Value {
        public String group_id;
        public String group_name;
    }

    public int type;
    public String uid;
    public String value;
    public Value valueObj = new Value();

    public IMChatMsgSource() {
    }

    public IMChatMsgSource(int type, String uid, String value) {
        this.type = type;
        this.uid = uid;
        this.value = value;
        parseValue();
    }

    public JSONObject encodeToJsonObject() {
        JSONObject json = new JSONObject();
        try {
            json.put("type", type);
            json.put("uid", uid);
            json.put("value", value);
        } catch (JSONException ignored) {
        }
        return json;
    }

    public void parseFromJSONObject(JSONObject json) {
        type = json.optInt("type");
        uid = json.optString("uid");
        value = json.optString("value");
        parseValue();
    }

    private void parseValue() {
        valueObj = new Value();
        if (type == 7 && !TextUtils.isEmpty(value)) {
            int colon = value.indexOf(':');
            valueObj.group_id = colon < 0 ? value : value.substring(0, colon);
            valueObj.group_name = colon < 0 ? null : value.substring(colon + 1);
        }
    }
}
