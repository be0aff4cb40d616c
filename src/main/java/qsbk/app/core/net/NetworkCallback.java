package qsbk.app.core.net;

import org.json.JSONObject;

import java.util.Map;

/**
 * Callback of a {@link NetRequest}: onPreExecute on the calling thread, then onSuccess or onFailed
 * and onFinished on the main thread.
 */
public class NetworkCallback {

    public Map<String, String> getParams() {
        return null;
    }

    public Map<String, String> getHeaders() {
        return null;
    }

    public void onPreExecute() {
    }

    public void onSuccess(JSONObject response) {
    }

    public void onFailed(int code, String error) {
    }

    public void onFinished() {
    }
}
