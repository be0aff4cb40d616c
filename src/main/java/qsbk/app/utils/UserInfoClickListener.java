/*
 * Opens a user's home page on click, picking one of three launch calls by login state and by
 * whether the stored id is the logged-in user's; constructors and setter only fill fields read at
 * click time.
 */
package qsbk.app.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;

import qsbk.app.QsbkApp;
import qsbk.app.im.IMChatMsgSource;
import qsbk.app.me.userhome.UserHomeActivity;
import qsbk.app.model.me.BaseUserInfo;

public class UserInfoClickListener implements View.OnClickListener {

    /**
     * Stays null when built from a null or anonymous BaseUserInfo, so clicks then do nothing.
     */
    String _userId = null;
    String _userName = null;
    String _userIcon = null;
    /**
     * Null unless given to the four-argument constructor or setIMChatMsgSource; read only for
     * other users' pages.
     */
    String _extra = null;

    public UserInfoClickListener(String userId, String userName, String userIcon) {
        _userId = userId;
        _userName = userName;
        _userIcon = userIcon;
    }

    public UserInfoClickListener(String userId, String userName, String userIcon, String extra) {
        _userId = userId;
        _userName = userName;
        _userIcon = userIcon;
        _extra = extra;
    }

    public UserInfoClickListener(BaseUserInfo userInfo) {
        if (userInfo != null && !userInfo.isAnonymous) {
            _userId = userInfo.userId;
            _userName = userInfo.userName;
            _userIcon = userInfo.userIcon;
        }
    }

    public void setIMChatMsgSource(String event) {
        _extra = event;
    }

    @Override
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        Context context = v.getContext();
        // A null or empty id skips every launch.
        if (!TextUtils.isEmpty(_userId)) {
            if (QsbkApp.isUserLogin()) {
                // Viewing one's own page passes no id and no source.
                if (QsbkApp.getLoginUserInfo().userId.equals(_userId)) {
                    UserHomeActivity.launch(context, UserHomeActivity.FANS_ORIGINS[0]);
                } else {
                    // The source carries type code 2, the target id and the extra.
                    IMChatMsgSource source = new IMChatMsgSource(2, _userId, _extra);
                    UserHomeActivity.launch(context, _userId, UserHomeActivity.FANS_ORIGINS[0], source);
                }
            } else {
                // Logged-out viewers get the id with a true flag and no source.
                UserHomeActivity.launch(context, _userId, true, UserHomeActivity.FANS_ORIGINS[0]);
            }
        }
    }
}
