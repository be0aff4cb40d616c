/*
 * Extends the base user info with a role and makes it Parcelable, so a user can be parsed from
 * JSON, written back to JSON or passed through an Android Parcel. The Parcel constructor reads
 * fields in exactly the order writeToParcel writes them, including both role slots. Any field
 * added to one side must be added at the same position on the other, or every later field is read
 * wrongly.
 */
package qsbk.app.model.me;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import qsbk.app.model.common.Relationship;

public class CommentUser extends BaseUserInfo implements Parcelable {
	public String role;

	/**
	 * Builds a user with a fixed id and the anonymous display name; all other fields keep their
	 * defaults.
	 */
	public static CommentUser instanceAnonymousUser() {
		CommentUser user = new CommentUser();
		user.userId = "63443";
		user.userName = "匿名用户";
		return user;
	}

	public CommentUser() {
		super();
	}

	public CommentUser(BaseUserInfo user) {
		super();
		copyBaseUserInfoToThis(user, this);
	}

	@Override
	public CommentUser parseBaseInfo(JSONObject object) {
		// The superclass parses the common fields and this method copies them onto this instance
		// before adding role; if the superclass returns null, role stays unset and this is still
		// returned.
		BaseUserInfo userBAseInfo = super.parseBaseInfo(object);
		if (userBAseInfo != null) {
			BaseUserInfo.copyBaseUserInfoToThis(userBAseInfo, this);

			role = object.optString("role");
		}
		return this;
	}

	@Override
	public JSONObject toJSONObject() throws JSONException {
		JSONObject json = super.toJSONObject();
		json.put("role", role);
		return json;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(role);
		dest.writeString(userName);
		dest.writeString(userId);
		dest.writeString(userIcon);
		dest.writeLong(birthday);
		dest.writeInt(age);
		dest.writeString(gender);
		dest.writeString(astrology);
		dest.writeString(haunt);
		dest.writeLong(silenceTime);
		// A null relationship is written as -1, because ordinal() needs an instance; the reader
		// maps -1 back to null.
		dest.writeInt(relationship == null ? -1 : relationship.ordinal());
		dest.writeString(simpleIntro);
		dest.writeByte(alreadyInGroup ? (byte) 1 : (byte) 0);
		dest.writeInt(nickStatus);
		dest.writeString(comeFrom);
		dest.writeInt(isAdmin);
		dest.writeByte(isOwner ? (byte) 1 : (byte) 0);
		dest.writeString(role);
		dest.writeByte(isMe ? (byte) 1 : (byte) 0);
		dest.writeString(photoFrame);
		dest.writeString(desc);
		dest.writeByte(isAnonymous ? (byte) 1 : (byte) 0);
		dest.writeString(mediumPicUrl);
		dest.writeString(thumbPicUrl);

		// A flag int comes before each list, so a null or empty list writes no payload; the reader
		// then builds an empty list rather than leaving the field null.
		if (talents != null && talents.size() > 0) {
			dest.writeInt(1);
			dest.writeList(talents);
		} else {
			dest.writeInt(0);
		}

		if (titles != null && titles.size() > 0) {
			dest.writeInt(1);
			dest.writeList(titles);
		} else {
			dest.writeInt(0);
		}
	}

	protected CommentUser(Parcel in) {
		role = in.readString();
		userName = in.readString();
		userId = in.readString();
		userIcon = in.readString();
		birthday = in.readLong();
		age = in.readInt();
		gender = in.readString();
		astrology = in.readString();
		haunt = in.readString();
		silenceTime = in.readLong();
		int tmpRelationship = in.readInt();
		// The ordinal lookup only works while Relationship keeps the same constant order on the
		// writing and reading sides.
		relationship = tmpRelationship == -1 ? null : Relationship.values()[tmpRelationship];
		simpleIntro = in.readString();
		alreadyInGroup = in.readByte() != 0;
		nickStatus = in.readInt();
		comeFrom = in.readString();
		isAdmin = in.readInt();
		isOwner = in.readByte() != 0;
		role = in.readString();
		isMe = in.readByte() != 0;
		photoFrame = in.readString();
		desc = in.readString();
		isAnonymous = in.readByte() != 0;
		mediumPicUrl = in.readString();
		thumbPicUrl = in.readString();

		talents = new ArrayList<>();
		if (in.readInt() == 1) {
			// The element class loader lets readList rebuild the TalentBean entries.
			in.readList(talents, TalentBean.class.getClassLoader());
		}

		titles = new ArrayList<>();
		if (in.readInt() == 1) {
			in.readList(titles, Title.class.getClassLoader());
		}

	}

	public static final Creator<CommentUser> CREATOR = new Creator<CommentUser>() {
		@Override
		public CommentUser createFromParcel(Parcel in) {
			return new CommentUser(in);
		}

		@Override
		public CommentUser[] newArray(int size) {
			return new CommentUser[size];
		}
	};
}
