/*
 * Base for handlers the page calls by name. The string overload of exec parses the payload, marks
 * this plugin as the context's focus plugin, then calls the subclass's JSON overload, so
 * setContext must run before exec.
 */
package qsbk.app.core.web.plugin;

import android.content.Intent;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import qsbk.app.core.web.ui.WebInterface;

public abstract class Plugin {
	protected WebInterface mContext;
	public Plugin() {
	}

	public void exec(String action, String data, Callback callback) throws JSONException {
		JSONObject object = null;
		// Empty or malformed data leaves object null, so subclasses can receive a null payload.
		if(!TextUtils.isEmpty(data)) {
			try {
				object = new JSONObject(data);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		mContext.setFocusPlugin(this);
		exec(action, object, callback);
	}
	
	public void setContext(WebInterface ctx) {
		mContext = ctx;
	}
	
	public WebInterface getContext() {
		return mContext;
	}

	public abstract void exec(String action, JSONObject data, Callback callback) throws JSONException;

	public abstract void onDestroy();

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
