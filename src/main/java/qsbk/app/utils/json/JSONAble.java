/*
 * Models fill themselves from JSON through the abstract parseJson; the String overload parses the
 * text first.
 */
package qsbk.app.utils.json;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A model filled from an org.json object.
 */
public abstract class JSONAble {

    public abstract void parseJson(JSONObject object);

    public void parseJson(String json) {
        // Malformed JSON only prints a stack trace; the object stays unfilled and no error reaches
        // the caller.
        try {
            parseJson(new JSONObject(json));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
