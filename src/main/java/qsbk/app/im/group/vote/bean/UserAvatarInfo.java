/*
 * Holds one user's id, name and avatar URLs, filled either directly or from a JSON object, and
 * exposes them through the IUser accessors.
 */
package qsbk.app.im.group.vote.bean;

import org.json.JSONObject;

import qsbk.app.model.me.IUser;

public class UserAvatarInfo implements IUser {
	public UserAvatarInfo() {

	}

	/**
	 * Thumb and medium URLs stay null with this constructor.
	 */
	public UserAvatarInfo(int id, String url, String name) {
		mUserId = id;
		mUserIcon = url;
		mUserName = name;
	}

	public UserAvatarInfo(JSONObject jss) {
		parseData(jss);
	}

	/**
	 * A null object leaves every field unset; missing keys give 0 for the id and empty strings for
	 * the text fields.
	 */
	private void parseData(JSONObject js) {
		if (js == null) {
			return;
		}

		try {
			mUserId = js.optInt("uid");
			mUserName = js.optString("login");
			mUserIcon = js.optString("icon");
			mThumbUrl = js.optString("thumb");
			mMediumUrl = js.optString("medium");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

    @Override
    public String uid() {
        // A missing "uid" key yields "0" here.
        return String.valueOf(mUserId);
    }

    @Override
    public String name() {
        return mUserName;
    }

    @Override
    public String icon() {
        return mUserIcon;
    }

    @Override
    public String thumbUrl() {
        return mThumbUrl;
    }

    @Override
    public String mediumUrl() {
        return mMediumUrl;
    }

    public int mUserId;
	public String mUserName;
	public String mUserIcon;

	private String mThumbUrl;
	private String mMediumUrl;

}
