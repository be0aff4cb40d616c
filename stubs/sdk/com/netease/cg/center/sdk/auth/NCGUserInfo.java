// Stand-in for the NetEase game-centre SDK's user profile value.
package com.netease.cg.center.sdk.auth;

public class NCGUserInfo {
    private String mAvatarIcon;
    private String mUserName;

    public String getAvatarIcon() {
        return mAvatarIcon;
    }

    public void setAvatarIcon(String avatarIcon) {
        mAvatarIcon = avatarIcon;
    }

    public String getUserName() {
        return mUserName;
    }

    public void setUserName(String userName) {
        mUserName = userName;
    }
}
