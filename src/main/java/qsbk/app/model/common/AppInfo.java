/*
 * Describes one installed app by name, package and version, and renders it as a compact JSON
 * string.
 */
package qsbk.app.model.common;

import org.json.JSONException;
import org.json.JSONObject;

public class AppInfo {

	public String appName = "";
	public String packageName = "";
	public String versionName = "";

	public AppInfo(String appName, String packageName, String versionName) {
		super();
		this.appName = appName;
		this.packageName = packageName;
		this.versionName = versionName;
	}

	@Override
	public String toString() {
		JSONObject object = new JSONObject();
		try {
			object.put("n", appName);// n 是应用名
			object.put("p", packageName);// p 是包名
			object.put("vn", versionName);// vn 是版本名
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object.toString();
	}

}
