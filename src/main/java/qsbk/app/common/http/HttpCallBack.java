/*
 * Gets an HttpTask's result, tagged with the flag the task was built with.
 */
package qsbk.app.common.http;

import org.json.JSONObject;

public interface HttpCallBack {

    void onSuccess(String flag, JSONObject jsonObject);

    void onFailure(String flag, String errMsg);
}
