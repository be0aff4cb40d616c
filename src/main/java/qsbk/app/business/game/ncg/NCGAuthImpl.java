/*
 * Lets the game-center SDK ask about this app's login. Login state and the user's name and avatar
 * come from QsbkApp, login opens ActionBarLoginActivity, and getCode fetches a code through
 * NCG.getCode.
 */
package qsbk.app.business.game.ncg;

import android.content.Context;

import com.netease.cg.center.sdk.api.NCGCallback;
import com.netease.cg.center.sdk.auth.NCGAuth;
import com.netease.cg.center.sdk.auth.NCGUserInfo;

import qsbk.app.QsbkApp;
import qsbk.app.me.login.ActionBarLoginActivity;
import qsbk.app.model.game.ncg.NCGResult;

public class NCGAuthImpl implements NCGAuth {

    @Override
    public void isLogin(NCGCallback<Boolean> ncgCallback) {
        ncgCallback.callback(QsbkApp.isUserLogin());
    }

    @Override
    public void login(Context context, NCGCallback<Boolean> ncgCallback) {
        ActionBarLoginActivity.launch(context);
    }

    @Override
    public NCGUserInfo getUserInfo() {
        // Returns null when logged out so the SDK sees no user; otherwise builds a new NCGUserInfo
        // on each call.
        if (!QsbkApp.isUserLogin()) {
            return null;
        }

        NCGUserInfo userInfo = new NCGUserInfo();
        userInfo.setAvatarIcon(QsbkApp.getLoginUserInfo().userIcon);
        userInfo.setUserName(QsbkApp.getLoginUserInfo().userName);

        return userInfo;
    }

    @Override
    public void getCode(final String s, final NCGCallback<String> ncgCallback) {
        // Without a callback there is nowhere to deliver the code, so no request is sent.
        if (ncgCallback == null) {
            return;
        }

        NCG.getCode(new NCG.OnCodeGetListener() {
            @Override
            public void onCodeGet(NCGResult ncgResult) {
                ncgCallback.callback(ncgResult.code);
            }

            @Override
            public void onError(String error) {
                // A failure reaches the SDK as an empty code string, with no separate error
                // signal.
                ncgCallback.callback("");
            }
        });
    }
}
