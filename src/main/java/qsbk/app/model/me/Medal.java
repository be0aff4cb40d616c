/*
 * Holds one medal read from JSON and formats its title and progress text for display.
 */
package qsbk.app.model.me;

import org.json.JSONObject;

import qsbk.app.model.common.QbBean;

/**
 * A medal and how far the user is towards it.
 */
public class Medal extends QbBean {
    private static final long serialVersionUID = -4823355040312186207L;

    public String id;
    public String name;
    public int level;
    public String icon;
    public String describe;
    public int current;
    public int total;

    public Medal() {
    }

    public Medal(JSONObject json) {
        id = json.optString("id");
        name = json.optString("name");
        level = json.optInt("level");
        icon = json.optString("icon");
        describe = json.optString("describe");
        current = json.optInt("current");
        total = json.optInt("total");
    }

    public String getMedalTitle() {
        // A level of 0 or less shows the bare name, so level 3 gives "name Lv.3".
        return level > 0 ? name + " Lv." + level : name;
    }

    public String getProgressText() {
        // current is capped at total, so 12 of 10 shows "10/10"; a negative current is shown as it
        // is.
        return Math.min(current, total) + "/" + total;
    }
}
