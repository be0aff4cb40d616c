/*
 * Wraps an invite JSON object, pulling out the tribe group and the title while keeping the raw
 * object, so its extra_state can be read and updated and the whole object serialized again.
 */
package qsbk.app.model.me;

import org.json.JSONException;
import org.json.JSONObject;

import qsbk.app.model.common.QbBean;
import qsbk.app.model.im.GroupInfo;

public class InviteInfo extends QbBean {
    public GroupInfo group;
    public String title;
    private JSONObject json;

    public InviteInfo(JSONObject obj) {

        group = new GroupInfo(obj.optJSONObject("tribe"));
        json = obj;
        title = json.optString("title");
    }

    public String toJSONString() {
        return json.toString();
    }

    public int getState() {
        // Returns -1 when no state has been stored.
        return json.optInt("extra_state", -1);
    }

    public void setState(int state) {
        try {
            json.put("extra_state", state);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
