package qsbk.app.core.web.js;

import org.json.JSONObject;

import qsbk.app.core.utils.LogUtils;
import qsbk.app.core.web.plugin.PluginProxy;

/**
 * What a page reaches through the "__native_call=>" prompt: the call info names the module, the
 * method, the callback id and the data, and goes to the module's plugin.
 */
public class ExposeApi {
    private static final String TAG = ExposeApi.class.getSimpleName();

    private final PluginProxy mPluginProxy;

    public ExposeApi(PluginProxy pluginProxy) {
        mPluginProxy = pluginProxy;
    }

    public void callByCallInfo(String callInfo) {
        try {
            JSONObject info = new JSONObject(callInfo);
            String model = info.optString("modul");
            String method = info.optString("method");
            String callbackId = info.optString("callback", null);
            Object data = info.opt("data");
            mPluginProxy.exec(model, method, callbackId, data == null || data == JSONObject.NULL ? null : data.toString());
        } catch (Exception e) {
            LogUtils.e(TAG, "bad call info " + callInfo + " " + e);
        }
    }
}
