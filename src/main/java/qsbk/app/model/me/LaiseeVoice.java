package qsbk.app.model.me;

import org.json.JSONObject;

/**
 * A red packet opened by saying its phrase aloud.
 */
public class LaiseeVoice extends Laisee {
    private static final long serialVersionUID = 8123049912365481276L;

    public String phrase;

    @Override
    protected void parse(JSONObject json) {
        super.parse(json);
        phrase = json.optString("phrase");
    }
}
