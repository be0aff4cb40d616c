/*
 * Calls the user info provider's toDynamicForAnchor with the current activity and 1 on every call.
 * The action, payload and callback are ignored, so the page never gets a reply.
 */
package qsbk.app.core.web.plugin.embed;

import org.json.JSONException;
import org.json.JSONObject;

import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.web.plugin.Callback;
import qsbk.app.core.web.plugin.Plugin;

public class DynamicPlugin extends Plugin {
	public static final String MODEL = "sendDynamic";

	@Override
	public void exec(String action, JSONObject data, Callback callback) throws JSONException {
		AppUtils.getInstance().getUserInfoProvider().toDynamicForAnchor(mContext.getCurActivity(), 1);
	}

	@Override
	public void onDestroy() {
	}

}
