package qsbk.app.utils;

import qsbk.app.Constants;
import qsbk.app.common.http.SimpleCallBack;
import qsbk.app.common.http.SimpleHttpTask;

/**
 * Fetches the group messages that arrived while the user was offline.
 */
public class GroupMsgUtils {

    public static void loadAll(SimpleCallBack callBack) {
        new SimpleHttpTask(Constants.URL_GROUP_MSGS, callBack).execute();
    }
}
