/*
 * Routes page calls to plugins. The constructor creates one plugin per key of the class map. exec
 * looks up the plugin by model name, binds it to the context and runs it with a callback tied to
 * the web view and callback id. Errors go back through that callback with code 1, and onDestroy
 * reaches every stored plugin.
 */
package qsbk.app.core.web.plugin;

import android.webkit.WebView;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;

import qsbk.app.core.web.ui.WebInterface;

public class PluginProxy {

	private WebInterface mContext;
	private WebView mWebView;
	private Map<String, Plugin> mPluginMap;
	private Map<String, Class<? extends Plugin>> mClassMap;

	public PluginProxy(WebInterface ctx, WebView webView, Map<String, Class<? extends Plugin>> classMap) {
		mPluginMap = new HashMap<String, Plugin>();
		mContext = ctx;
		mWebView = webView;
		mClassMap = classMap;
		init();
	}

	private void init() {
		Set<String> keySet = mClassMap.keySet();
		try {
			for (String key : keySet) {
				// The try wraps the whole loop, so one failed instantiation stops it and later
				// keys get no plugin.
				addModel(key, mClassMap.get(key).newInstance());
			}
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	private void addModel(String key, Plugin plugin) {
		if (!mPluginMap.containsKey(key)) {
			mPluginMap.put(key, plugin);
		}
	}

	public void exec(String model, String action, String callbackId, String data) {
		Plugin plugin = mPluginMap.get(model);
		final Callback callback = new Callback(mWebView, callbackId);
		// An unknown model name gets an error result rather than an exception.
		if (null == plugin) {
			callback.sendResult(1, "model:" + model + " is not exist...", "");
			return;
		}
		plugin.setContext(mContext);
		try {
			plugin.exec(action, data, callback);
		} catch (JSONException e) {
			callback.sendResult(1, e.getMessage(), "");
			e.printStackTrace();
		}
	}

	public void onDestroy() {
		for (Plugin plugin : mPluginMap.values()) {
			plugin.onDestroy();
		}
	}
}
