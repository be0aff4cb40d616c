/*
 * Holds one ad entry parsed from a JSON object, together with its display schedule (count and
 * pos). The constructor copies each field only when its key is present and non-null, so absent
 * keys keep the defaults. Note the key renames: "body" fills content and "img" fills imageUrl.
 */
package qsbk.app.model.business;

import org.json.JSONException;
import org.json.JSONObject;

import qsbk.app.model.common.QbBean;

public class AdBean extends QbBean {
	private static final long serialVersionUID = -5389492083574575630L;

	public String id;// 广告的ID
	public int type;// 广告的类型,0为是图文类的
	public String url;// 数据的url
	public int confirm;// 是否需要二次确认 1是需要,0是不需要
	public String title;// 标题
	public String content;// 内容
	public String imageUrl;// 图片地址
	public String usersNum;// 使用人数
	public String size;// 体积
	public int count = 0;// 展示了多少条奇闻百科之后出现广告
	public int pos = 5;//除去广告,用户刷完5条百科之后才出现广告
	public String optionText;

	/**
	 * Field order matters on failure. The first JSONException, for example "type" holding a
	 * non-numeric string, skips every later field. Fields already read keep their values, and the
	 * rest stay at defaults such as count 0 and pos 5.
	 */
	public AdBean(JSONObject json) {
		try {
			if (!json.isNull("id")) {
				id = json.getString("id");
			}
			if (!json.isNull("type")) {
				type = json.getInt("type");
			}
			if (!json.isNull("count")) {
				count = json.getInt("count");
			}
			if (!json.isNull("url")) {
				url = json.getString("url");
			}
			if (!json.isNull("confirm")) {
				confirm = json.getInt("confirm");
			}
			if (!json.isNull("title")) {
				title = json.getString("title");
			}
			if (!json.isNull("body")) {
				content = json.getString("body");
			}
			if (!json.isNull("img")) {
				imageUrl = json.getString("img");
			}
			if (!json.isNull("usersNum")) {
				usersNum = json.getString("usersNum");
			}
			if (!json.isNull("size")) {
				size = json.getString("size");
			}
			if (!json.isNull("optionText")) {
				optionText = json.getString("optionText");
			}
			if (!json.isNull("pos")) {
				pos = json.getInt("pos");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
