package qsbk.app.utils;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import qsbk.app.Constants;
import qsbk.app.QsbkApp;
import qsbk.app.common.http.HttpTask;
import qsbk.app.common.otto.RxBusUtils;

/**
 * Logs the current user out: tells the server, forgets the saved login and lets the screens know.
 */
public class UserLogoutHelper {

    private final Context mContext;

    public UserLogoutHelper(Context context) {
        mContext = context;
    }

    public void doLogout() {
        if (!QsbkApp.isUserLogin()) {
            return;
        }
        // The request runs after the login is cleared, so it names the token itself.
        Map<String, Object> params = new HashMap<>();
        params.put("token", QsbkApp.getLoginUserInfo().token);
        HttpTask task = new HttpTask(Constants.LOGOUT, null);
        task.setMapParams(params);
        task.execute();
        QsbkApp.clearLoginUser();
        RxBusUtils.post(RxBusUtils.Tag.BUS_EVENT_USER_LOGOUT, mContext.getClass().getSimpleName());
    }
}
