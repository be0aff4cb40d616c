/*
 * Fills deep-link display data from a server JSON object: the main text and icon, an optional main
 * button, a top refer bar, a secondary button and an install pop-up. Each has* flag is set from
 * key presence alone. If a key exists but isn't a JSON object, the flag is true while its nested
 * fields stay null. Missing string keys inside a present object come back as "" from optString.
 */
package qsbk.app.model.common;

import org.json.JSONObject;

import qsbk.app.utils.json.JSONAble;

public class DeepLinkInfo extends JSONAble {
	public String content;// 内容文字，不能为空
	public String img;//MeFragment partner广告条图标
	
	public boolean hasPop;
	public String popImg;//INSTALL弹出通知 弹框上方图标
	public String popBtnDesc;//INSTALL弹出通知 弹框按钮文字
	public String popDeepLink;//INSTALL弹出通知 弹框按钮动作
	
	public boolean hasMainBtn;//false:invisible
	public String mainBtnDesc;//外链按钮文字
	public String mainBtnDeepLink;//外链Url，跳转百科内部，直接进入主页签，填 "" 即可（内容文字不为空，按钮无点击功能）
	
	public String subBtnDesc;//DiscoveryFragment partner quiz 全部活动 对应的文字
	public String subBtnDeepLink;//对应的点击动作
	
	public boolean hasRefer;
	public String referContent;// 顶部 refer 内容文字，不能为空
	public String referImage;// 顶部 refer 图标
	public String referDeepLink;//	 refer Url，跳转百科内部，直接进入主页签，填 "" 即可（内容文字不为空，按钮无点击功能）
	
	@Override
	public void parseJson(JSONObject object) {
		// content becomes "" when the key is missing.
		content = object.optString("content");
		
		// img is only overwritten when present, so a reused instance keeps its earlier icon.
		if (object.has("img"))
			img = object.optString("img");
		
		hasMainBtn = object.has("btn");
		JSONObject jsbtn = object.optJSONObject("btn");
		if (jsbtn != null) {
			mainBtnDesc = jsbtn.optString("desc");
			mainBtnDeepLink = jsbtn.optString("deep_link");
		}
		hasRefer = object.has("cnt_btn");
		if (hasRefer) {
			JSONObject js_cntBtn = object.optJSONObject("cnt_btn");
			if (js_cntBtn != null) {
				referContent = js_cntBtn.optString("desc");
				referImage = js_cntBtn.optString("img");
				referDeepLink = js_cntBtn.optString("deep_link");
			}
		}
		// The secondary button has no flag. Callers can only detect its absence by the desc and
		// link fields being null.
		if (object.has("sub_btn")) {
			JSONObject js_subbtn = object.optJSONObject("sub_btn");
			if (js_subbtn != null) {
				subBtnDesc = js_subbtn.optString("desc");
				subBtnDeepLink = js_subbtn.optString("deep_link");
			}
		}
		hasPop = object.has("pop");
		if (hasPop) {
			JSONObject js_pop = object.optJSONObject("pop");
			if (js_pop != null) {
				popImg = js_pop.optString("img");
				// The pop-up button is nested one level deeper, under pop.btn. A pop without btn
				// leaves the button text and link null.
				JSONObject js_poppbtn = js_pop.optJSONObject("btn");
				if (js_poppbtn != null) {
					popBtnDesc = js_poppbtn.optString("desc");
					popDeepLink = js_poppbtn.optString("deep_link");
				}
			}
		}
	}
}
