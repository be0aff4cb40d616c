package qsbk.app.utils;

import org.json.JSONArray;
import org.json.JSONObject;

import qsbk.app.Constants;
import qsbk.app.QsbkApp;
import qsbk.app.common.http.SimpleCallBack;
import qsbk.app.common.http.SimpleHttpTask;
import qsbk.app.im.ChatMsg;
import qsbk.app.im.UserChatManager;

/**
 * Fetches the group messages that arrived while the user was offline and hands each to the IM as
 * if it had just arrived, then answers callBack.
 */
public class GroupMsgUtils {

    public static void loadAll(final SimpleCallBack callBack) {
        new SimpleHttpTask(Constants.URL_GROUP_MSGS, new SimpleCallBack() {
            @Override
            public void onSuccess(JSONObject response) {
                JSONArray msgs = response.optJSONArray("data");
                for (int i = 0; msgs != null && i < msgs.length() && QsbkApp.isUserLogin(); i++) {
                    UserChatManager.getUserChatManager(QsbkApp.getLoginUserInfo().userId, QsbkApp.getLoginUserInfo().token)
                            .onMessageReceived(ChatMsg.fromJson(msgs.optJSONObject(i)));
                }
                callBack.onSuccess(response);
            }

            @Override
            public void onFailure(int code, String msg) {
                callBack.onFailure(code, msg);
            }
        }).execute();
    }
}
