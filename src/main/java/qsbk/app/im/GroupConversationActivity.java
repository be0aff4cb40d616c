package qsbk.app.im;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import qsbk.app.common.widget.TextBlockSpan;

public class GroupConversationActivity {

    /**
     * A user mentioned with "@" in a comment or message: who, and the span marking the name in the
     * text being edited.
     */
    public static class AtInfo implements Serializable {
        private static final long serialVersionUID = 3309178045131720411L;

        public String uid;
        public String name;
        public transient TextBlockSpan span;

        public static JSONObject toJson(AtInfo info) {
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
