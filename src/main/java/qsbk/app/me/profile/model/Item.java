/*
 * Models one entry on a profile page, built from server JSON. gridItem parses a JSON array through
 * fromJsonn and wraps the resulting entries in an ItemGrid. fromJsonn fills the fields and derives
 * type from the id's position in SPECIAL_ID. When the JSON gives no icon, it supplies a local
 * drawable icon for known ids, and it always forces the wallet's text and link. onclick then
 * either opens the login screen or follows url, depending on clickLogin and login state.
 */
package qsbk.app.me.profile.model;

import android.text.TextUtils;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import qsbk.app.QsbkApp;
import qsbk.app.R;
import qsbk.app.activity.RedirectActivity;
import qsbk.app.me.login.ActionBarLoginActivity;
import qsbk.app.model.common.ImageInfo;
import qsbk.app.model.me.RedDot;
import qsbk.app.utils.LogUtil;
import qsbk.app.utils.UIHelper;
import qsbk.app.utils.comm.ArrayUtils;

public class Item {

	public static final String ID_USER = "user";
	public static final String ID_STATISTIC = "statistic";
	public static final String ID_WALLET = "wallet";
	public static final String ID_BANNER = "banner";
	public static final String ID_GAME = "game";
	
	public static final String ID_MISSION = "mission";
	public static final String ID_SHOP = "shop";
	public static final String ID_COLLECTION = "collection";
	public static final String ID_COMMENT = "comment";
	public static final String ID_EXPERT = "expert";
	public static final String ID_FEEDBACK = "feedback";
	public static final String ID_THEME = "theme";

	public static final String ID_MEDAL = "medal";
	public static final String ID_HISTORY = "history";
	public static final String ID_CERTIFY = "certify";
	public static final String ID_AUDIT = "audit";
	public static final String ID_PUNCHCARD = "punch_card";
	public static final String ID_BLACK_HOST = "black_host";
	
	public static final String ID_GRID = "grid";
	
	/**
	 * An id's position in this array becomes its type. Index 0 holds a placeholder, so listed ids
	 * get positive types: theme is 1 and game is 6.
	 */
	public static final String[] SPECIAL_ID = new String[] {"", ID_THEME, ID_USER, ID_STATISTIC, ID_WALLET, ID_BANNER, ID_GAME};
	
	/**
	 * Prefix put before a drawable resource id to turn it into an icon string.
	 */
	private static final String SCHEMA_DRAWABLE = "res:/";

	/**
	 * USER and STATISTIC are single shared objects, so user() and statistic() return the same
	 * instance each time and any field change is seen by every holder.
	 */
	public static final Item USER = Item.newInstance(ID_USER, ArrayUtils.indexOf(ID_USER, SPECIAL_ID));
	public static final Item STATISTIC = Item.newInstance(ID_STATISTIC, ArrayUtils.indexOf(ID_STATISTIC, SPECIAL_ID));

	/**
	 * id为字符串, icon应为资源url
	 */
	public String id;
	public int type;
	public String icon;
	public String desc;
	public String url;

	public boolean clickLogin;
	public boolean showAtLogin;
	public boolean showLine;

	public ImageInfo pic;
	public RedDot redDot;

	public static Item newInstance(String id) {
		Item item = new Item();
		item.id = id;
		return item;
	}
	
	public static Item newInstance(String id, int type) {
		Item item = new Item();
		item.id = id;
		item.type = type;
		return item;
	}

	public static Item user() {
		return USER;
	}

	public static Item statistic() {
		return STATISTIC;
	}

	/**
	 * Returns null for a null or empty array, or when no element parses. Elements that throw
	 * JSONException are logged and skipped, so the grid can hold fewer entries than the array.
	 */
	public static Item gridItem(JSONArray items) {
		if (items != null && items.length() > 0) {
			List<Item> entries = new ArrayList<Item>();
			for (int index = 0; index < items.length(); ++index) {
				try {
					JSONObject item = items.getJSONObject(index);
					Item entry = new Item().fromJsonn(item);
					entries.add(entry);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (entries.size() > 0) {
				return new ItemGrid(entries, ID_GRID);
			}
		}
		return null;
	}

	public Item fromJsonn(JSONObject item) {
		this.id = item.optString("id");
		this.icon = item.optString("icon");
		this.desc = item.optString("desc");
		this.url = item.optString("url");
		// Each flag is true only when the value is exactly 1. A missing key reads as 0 and gives
		// false.
		this.clickLogin = item.optInt("click_login") == 1;
		this.showAtLogin = item.optInt("show_login") == 1;
		this.showLine = item.optInt("show_line") == 1;
		// Ids found in SPECIAL_ID take their position as type and ignore the JSON "type". For
		// example, "wallet" always gets 4 whatever the server sends.
		int defaultType = ArrayUtils.indexOf(this.id, SPECIAL_ID);
		if (defaultType > 0) {
			this.type = defaultType;
		} else {
			this.type = item.optInt("type", 0);
		}
		// If "pic" is absent or not an object, pic is left unchanged, which is null on a fresh
		// Item.
		if (item.has("pic")) {
			JSONObject picObj = item.optJSONObject("pic");
			if (picObj != null) {
				pic = new ImageInfo();
				pic.fromJson(picObj);
			}
		}
		// Only fills an icon when none was given. An empty icon with an id not matched below stays
		// empty.
		if (TextUtils.isEmpty(this.icon)) {
			LogUtil.w("myprofile: " + this.id);
			if (ID_WALLET.equals(this.id)) {
				this.icon = SCHEMA_DRAWABLE + UIHelper.getWalletIcon();
			} else if (ID_MEDAL.equals(this.id)) {
				this.icon = SCHEMA_DRAWABLE + UIHelper.getMyMedalIcon();
			} else if (ID_HISTORY.equals(this.id)) {
				this.icon = SCHEMA_DRAWABLE + UIHelper.getHistoryIcon();
			} else if (ID_CERTIFY.equals(this.id)) {
				this.icon = SCHEMA_DRAWABLE + UIHelper.getAuthenticationIcon();
			} else if (ID_AUDIT.equals(this.id)) {
				//审核
				this.icon = SCHEMA_DRAWABLE + UIHelper.getMyAuditIcon();
			}else if (ID_GAME.equals(this.id)){
				this.icon = SCHEMA_DRAWABLE + UIHelper.getGameCenterIcon();
			} else if (ID_PUNCHCARD.equals(this.id)){
				this.icon = SCHEMA_DRAWABLE + UIHelper.getPunchIcon();
			} else if (ID_BLACK_HOST.equals(this.id)){
				this.icon = SCHEMA_DRAWABLE + UIHelper.getBlackHouseIcon();
			} else if (ID_MISSION.equals(this.id)) {
				this.icon = SCHEMA_DRAWABLE + R.drawable.icon_my_task;
			} else if (ID_SHOP.equals(this.id)) {
				this.icon = SCHEMA_DRAWABLE + R.drawable.icon_my_shop;
			} else if (ID_COLLECTION.equals(this.id)) {
				this.icon = SCHEMA_DRAWABLE + R.drawable.icon_my_page_favorite;
			} else if (ID_COMMENT.equals(this.id)) {
				this.icon = SCHEMA_DRAWABLE + R.drawable.icon_my_page_comment;
			} else if (ID_EXPERT.equals(this.id)) {
				this.icon = SCHEMA_DRAWABLE + R.drawable.icon_my_page_expert;
			} else if (ID_FEEDBACK.equals(this.id)) {
				this.icon = SCHEMA_DRAWABLE + R.drawable.icon_my_page_feedback;
			}
		}
		// Runs whether or not the JSON gave desc and url, so the wallet entry always shows this
		// text and opens this link.
		if (ID_WALLET.equals(this.id)) {
			this.desc = "糗百钱袋";
			this.url = "mqsbk://wallet";
		}
		return this;
	}

	/**
	 * Does nothing when url is empty. If login is required and the user is not logged in, only the
	 * login screen is launched; this method does not open url afterwards.
	 */
	public void onclick(View itemView) {
		if (!TextUtils.isEmpty(this.url)) {
			if (clickLogin && !QsbkApp.isUserLogin()) {
				ActionBarLoginActivity.launch(itemView.getContext());
			} else {
				RedirectActivity.navigateToActivity(this.url);
			}
		}
	}
}
