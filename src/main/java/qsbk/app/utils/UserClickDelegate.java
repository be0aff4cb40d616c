/*
 * Decides each click from values captured when the delegate is built, so later changes to the user
 * object are not seen. A click that passes is forwarded unchanged to the wrapped listener.
 */
package qsbk.app.utils;

import android.text.TextUtils;
import android.view.View;

import qsbk.app.model.me.BaseUserInfo;

/**
 * Passes a click on a user's name or avatar on, unless the user is anonymous or unknown.
 */
public class UserClickDelegate implements View.OnClickListener {

    private final String mUserId;
    private final boolean mAnonymous;
    private final View.OnClickListener mListener;

    public UserClickDelegate(String userId, View.OnClickListener listener) {
        mUserId = userId;
        // This constructor has no anonymous flag to read, so it relies on the id checks in
        // onClick.
        mAnonymous = false;
        mListener = listener;
    }

    public UserClickDelegate(BaseUserInfo user, View.OnClickListener listener) {
        mUserId = user == null ? null : user.userId;
        // A null user counts as anonymous, so its clicks are always dropped.
        mAnonymous = user == null || user.isAnonymous();
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Any one of these drops the click: the anonymous flag, an empty id, the shared anonymous
        // id, or no listener.
        if (mAnonymous || TextUtils.isEmpty(mUserId) || BaseUserInfo.ANONYMOUS_USER_ID.equals(mUserId) || mListener == null) {
            return;
        }
        mListener.onClick(v);
    }
}
