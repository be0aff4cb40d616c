/*
 * Reads the games block's title and its list of games.
 */
package qsbk.app.model.common.foundfragmentitem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The games block of the found/me answer; games stays null when the answer lists none.
 */
public class FoundGame {
    public String title;
    public List<Game> games;

    public FoundGame(JSONObject json) {
        if (json == null) {
            return;
        }
        title = json.optString("title");
        JSONArray array = json.optJSONArray("games");
        // The list is made only when the array has entries, and non-object entries are skipped, so
        // games can be null or, if no entry is an object, empty.
        if (array != null && array.length() > 0) {
            games = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject game = array.optJSONObject(i);
                if (game != null) {
                    games.add(new Game(game));
                }
            }
        }
    }
}
