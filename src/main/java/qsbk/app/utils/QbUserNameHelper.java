/*
 * Finds a display name for a uid, preferring the name of the user in QbUserCache and falling back
 * to the given default. An empty uid gives null.
 */
package qsbk.app.utils;

import android.text.TextUtils;

import qsbk.app.model.me.IUser;

public class QbUserNameHelper {

    public static final String userName(String uid, String defName) {
        if (TextUtils.isEmpty(uid)) {
            return null;
        }

        IUser mUser = QbUserCache.get(uid);
        String userName = null;
        if (mUser != null) {
            userName = mUser.name();
        }

        if (TextUtils.isEmpty(userName)) {
            userName = defName;
        }
        return userName;
    }

    /**
     * user must not be null.
     */
    public static final String userName(IUser user) {
        return userName(user.uid(), user.name());
    }
}
