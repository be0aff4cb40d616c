/*
 * Reads one game's fields from a JSON object, which must not be null since it is read with no
 * check; missing keys become "".
 */
package qsbk.app.model.common.foundfragmentitem;

import org.json.JSONObject;

/**
 * A game listed on the "me" page.
 */
public class Game {
    public String id;
    public String name;
    public String description;
    public String image;
    public String act;
    public String link;

    public Game(JSONObject json) {
        id = json.optString("id");
        name = json.optString("name");
        description = json.optString("description");
        image = json.optString("image");
        act = json.optString("act");
        link = json.optString("link");
    }
}
