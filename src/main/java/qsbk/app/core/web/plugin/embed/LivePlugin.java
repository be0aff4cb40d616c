/*
 * Forwards page calls to the user info provider's toLive. open_live and open_audio both read uid,
 * source and platform_id from the payload and differ only in the last argument: empty versus
 * "audio". No result is ever sent through the callback.
 */
package qsbk.app.core.web.plugin.embed;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.web.plugin.Callback;
import qsbk.app.core.web.plugin.Plugin;

public class LivePlugin extends Plugin {
	public static final String MODEL = "live";
	private static final String ACTION_OPEN_LIVE = "open_live";
	private static final String ACTION_OPEN_AUDIO = "open_audio";

	@Override
	public void exec(String action, JSONObject data, Callback callback) throws JSONException {
		if (ACTION_OPEN_LIVE.equals(action)) {
			Activity activity = mContext.getCurActivity();
			// A missing activity or payload makes the call a no-op.
			if (activity != null && data != null) {
				String uid;
				long record;
				String platformID;
				try {
					uid = data.getString("uid");
					record = data.getLong("source");
					platformID = data.getString("platform_id");
					AppUtils.getInstance().getUserInfoProvider().toLive(activity, uid,platformID, record, "");
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		} else if (ACTION_OPEN_AUDIO.equals(action)) {
			Activity activity = mContext.getCurActivity();
			if (activity != null && data != null) {
				String uid;
				long record;
				String platformID;
				try {
					uid = data.getString("uid");
					record = data.getLong("source");
					platformID = data.getString("platform_id");
					AppUtils.getInstance().getUserInfoProvider().toLive(activity, uid,platformID, record, "audio");
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onDestroy() {
	}

}
