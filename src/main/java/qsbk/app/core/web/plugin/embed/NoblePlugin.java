/*
 * For open_noble, starts an activity named by its class string from the current activity. Other
 * actions do nothing, and the callback is never used.
 */
package qsbk.app.core.web.plugin.embed;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONObject;

import qsbk.app.core.web.plugin.Callback;
import qsbk.app.core.web.plugin.Plugin;

public class NoblePlugin extends Plugin {
	public static final String MODEL = "noble";
	public static final String ACTION_OPEN_NOBLE = "open_noble";

	@Override
	public void exec(String action, JSONObject data, Callback callback) {
		// A null current activity, or no activity registered under that class name, throws inside
		// this block and is only logged.
		try {
			Activity activity = mContext.getCurActivity();
			if (ACTION_OPEN_NOBLE.equals(action)) {
				// 点击贵族按钮
				Intent intent = new Intent();
				intent.setClassName(activity, "qsbk.app.live.ui.noble.NobleActivity");
				activity.startActivity(intent);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
	}

}
