/*
 * Turns the raw JSON success callback into a BaseResponse one; subclasses override the
 * BaseResponse overload, which does nothing by default.
 */
package qsbk.app.core.net;

import org.json.JSONObject;

import qsbk.app.core.net.response.BaseResponse;

public abstract class Callback extends NetworkCallback {

    @Override
    public void onSuccess(JSONObject jsonObject) {
        onSuccess(new BaseResponse(jsonObject));
    }

    public void onSuccess(BaseResponse response){

    }
}
