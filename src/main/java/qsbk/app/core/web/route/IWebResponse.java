package qsbk.app.core.web.route;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives what a page answers to a request of the app.
 */
public interface IWebResponse {
    void webResponse(JSONObject jsonObject) throws JSONException;
}
