/*
 * Carries a chat group's id, name, icon, intro, level, member count and owner id read from JSON.
 */
package qsbk.app.model.im;

import org.json.JSONObject;

import qsbk.app.model.common.QbBean;

/**
 * A chat group ("群").
 */
public class GroupInfo extends QbBean {
    private static final long serialVersionUID = -1085360725624108431L;

    public int id;
    public String name;
    public String icon;
    public String intro;
    public int level;
    public int memberNum;
    public String ownerId;

    public GroupInfo() {
    }

    public GroupInfo(JSONObject json) {
        // A null object keeps the defaults, 0 and null; missing keys instead give 0 and "", with
        // the count taken from "member_count".
        if (json == null) {
            return;
        }
        id = json.optInt("id");
        name = json.optString("name");
        icon = json.optString("icon");
        intro = json.optString("intro");
        level = json.optInt("level");
        memberNum = json.optInt("member_count");
        ownerId = json.optString("owner_id");
    }
}
