/*
 * Holds check-in state parsed from JSON. A flag becomes true only when its integer field equals
 * exactly 1.
 */
package qsbk.app.model.common;

import org.json.JSONException;
import org.json.JSONObject;

public class PunchInfo {

	public boolean isJoin;
	public boolean canPunch;
	public String amount;
	public String content;
	
	/**
	 * Malformed JSON text prints a stack trace and leaves every field unchanged.
	 */
	public void fromJson(String json) {
		try {
			fromJson(new JSONObject(json));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void fromJson(JSONObject json) {
		// Missing keys give "" here, and 0 (false) for the two flags.
		amount = json.optString("total");
		isJoin = json.optInt("is_punch") == 1;
		canPunch = json.optInt("can_punch") == 1;
		content = json.optString("content","");
	}
	
}
