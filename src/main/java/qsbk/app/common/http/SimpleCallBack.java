package qsbk.app.common.http;

import org.json.JSONObject;

public abstract class SimpleCallBack {

    public abstract void onSuccess(JSONObject response);

    public abstract void onFailure(int code, String msg);

    /**
     * Runs on the main thread just before the request is sent.
     */
    protected void onPreExecute() {
    }
}
