/*
 * Carries a group's summary as the rank list needs it, read from a JSON object or left empty by
 * the no-argument constructor.
 */
package qsbk.app.model.im;

import org.json.JSONObject;

import qsbk.app.model.common.QbBean;

/**
 * A group as the group rank list shows it.
 */
public class GroupBriefInfo extends QbBean {
    private static final long serialVersionUID = 3094761842153607712L;

    public int id;
    public String name;
    public String icon;
    public int level;
    public int memberNum;
    public String location;
    public int active;
    public int rank;
    public boolean isOwner;

    public GroupBriefInfo() {
    }

    public GroupBriefInfo(JSONObject json) {
        // The object must not be null, since the fields are read unchecked; the count comes from
        // "member_count", and missing numbers read as 0 and strings as "".
        id = json.optInt("id");
        name = json.optString("name");
        icon = json.optString("icon");
        level = json.optInt("level");
        memberNum = json.optInt("member_count");
        location = json.optString("location");
        active = json.optInt("active");
        rank = json.optInt("rank");
        isOwner = json.optBoolean("is_owner");
    }
}
