/*
 * Reads the title, icon and link of the video entry; a null object leaves all three null, while
 * missing keys read as "".
 */
package qsbk.app.model.common.foundfragmentitem;

import org.json.JSONObject;

/**
 * The video entry block of the found/me answer.
 */
public class FoundChicken {
    public String title;
    public String icon;
    public String link;

    public FoundChicken(JSONObject json) {
        if (json == null) {
            return;
        }
        title = json.optString("title");
        icon = json.optString("icon");
        link = json.optString("link");
    }
}
