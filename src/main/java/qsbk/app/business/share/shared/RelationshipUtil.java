/*
 * Saves the relationship string for each user key in a preferences file named after the logged-in
 * user's id, so each account keeps separate data. Every method does nothing, or returns null, when
 * no one is logged in or the user key is empty.
 */
package qsbk.app.business.share.shared;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import qsbk.app.QsbkApp;
import qsbk.app.model.common.Relationship;

public class RelationshipUtil {

	public static void putRelationship(String user, Relationship relationship) {
		// Nothing is written for a null relationship or when no user is logged in.
		if (relationship == null || !QsbkApp.isUserLogin()) {
			return;
		}
		if (TextUtils.isEmpty(user)) {
			return;
		}
		// The file name is read from the current login on each call, so after switching accounts
		// the other account's file is used.
		SharedPreferences sp = QsbkApp.mContext.getSharedPreferences(QsbkApp.getLoginUserInfo().userId, Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		String r = relationship.getRelationship();
		editor.putString(user, r);
		editor.apply();
	}
	
	public static void removeRelationShip(String user) {
		if (!QsbkApp.isUserLogin() || TextUtils.isEmpty(user)) {
			return;
		}
		QsbkApp.mContext.getSharedPreferences(QsbkApp.getLoginUserInfo().userId, Context.MODE_PRIVATE).edit().remove(user).apply();
	}
	
	public static String getRelationShip(String user) {
		if (!QsbkApp.isUserLogin() || TextUtils.isEmpty(user)) {
			return null;
		}
		// Returns null when no relationship has been saved for that user.
		return QsbkApp.mContext.getSharedPreferences(QsbkApp.getLoginUserInfo().userId, Context.MODE_PRIVATE).getString(user, null);
	}
}
