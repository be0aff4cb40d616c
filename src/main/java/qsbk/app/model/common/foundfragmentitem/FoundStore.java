/*
 * Holds the store entry's title, icon and link; the no-argument constructor and a null object both
 * leave them null, while missing keys read as "".
 */
package qsbk.app.model.common.foundfragmentitem;

import org.json.JSONObject;

/**
 * The store entry block of the found/me answer.
 */
public class FoundStore {
    public String title;
    public String icon;
    public String link;

    public FoundStore() {
    }

    public FoundStore(JSONObject json) {
        if (json == null) {
            return;
        }
        title = json.optString("title");
        icon = json.optString("icon");
        link = json.optString("link");
    }
}
