// Stand-in for the NetEase game-centre SDK's login bridge, implemented by the app.
package com.netease.cg.center.sdk.auth;

import android.content.Context;

import com.netease.cg.center.sdk.api.NCGCallback;

public interface NCGAuth {
    void isLogin(NCGCallback<Boolean> callback);

    void login(Context context, NCGCallback<Boolean> callback);

    NCGUserInfo getUserInfo();

    void getCode(String clientId, NCGCallback<String> callback);
}
