/*
 * Answers a web-plugin "status" request with the device's current network type, or "unconnect"
 * when no network is connected; any other event name gets an error result.
 */
package qsbk.app.business.game;

import org.json.JSONException;
import org.json.JSONObject;

import qsbk.app.QsbkApp;
import qsbk.app.core.web.plugin.Callback;
import qsbk.app.core.web.plugin.Plugin;
import qsbk.app.utils.HttpUtils;

public class NetworkStatusPlugin extends Plugin {
    public static final String STATUS = "status";

    public NetworkStatusPlugin() {
        super();
    }

    public String getNetwork() {
        String net = "";
        if (!HttpUtils.isNetworkConnected(QsbkApp.mContext)) {
            net = "unconnect";
        } else {
            net = HttpUtils.getNetwork(QsbkApp.mContext);
        }
        return net;
    }

    @Override
    public void exec(String event, JSONObject data, Callback callback)
            throws JSONException {
        // Event matching ignores case, so "STATUS" also matches; result code 0 marks success and 1
        // marks an unknown event, whose message repeats the event name.
        if (STATUS.equalsIgnoreCase(event)) {
            callback.sendResult(0, null, getNetwork());
        } else {
            callback.sendResult(1, event + " is not exist...", "");
        }
    }

    @Override
    public void onDestroy() {
    }
}
