/*
 * Keeps process-wide static state for found items (chicken, game, store) and a red dot. It also
 * persists a raw JSON response string in the private SharedPreferences file chicken_game under
 * KEY_RESPONSE.
 */
package qsbk.app.me;

import android.content.Context;
import android.content.SharedPreferences;

import qsbk.app.QsbkApp;
import qsbk.app.model.common.foundfragmentitem.FoundChicken;
import qsbk.app.model.common.foundfragmentitem.FoundGame;
import qsbk.app.model.common.foundfragmentitem.FoundStore;
import qsbk.app.model.me.RedDot;

public class Found {
    public static final String KEY_RESPONSE = "found_chicken_and_game";

    public static final String FOUND_CHICKEN_HAS_TIPS = "found_chicken_has_tips";
    public static final String FOUND_GAME_HAS_TIPS = "found_game_has_tips";

    public static boolean foundChickenHasTips;
    public static boolean foundGameHasTips;

    public static RedDot dot;
    public static FoundChicken foundStaticChicken;
    public static FoundGame foundStaticGame;
    public static FoundStore foundStaticStore;

    private static SharedPreferences preferences;

    /**
     * Opens the preferences file on first use and reuses the same instance afterwards.
     */
    public static SharedPreferences getPreferences() {
        if (preferences == null) {
            preferences = QsbkApp.getInstance().getSharedPreferences("chicken_game", Context.MODE_PRIVATE);
        }
        return preferences;
    }

    public static void setChickenAndGame(String json) {
        // apply writes to disk asynchronously; a null json removes the key.
        getPreferences().edit().putString(KEY_RESPONSE, json).apply();
    }

    public static String getChickenAndGame() {
        // Returns null when nothing has been stored yet.
        return getPreferences().getString(KEY_RESPONSE, null);
    }

}
