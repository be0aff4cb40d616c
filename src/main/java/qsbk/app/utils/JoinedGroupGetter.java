/*
 * Requests the joined-group list once and hands the result to the caller's CallBack. On success,
 * each JSON object in "groups" becomes a GroupInfo. Each one is also passed to
 * GroupNotifier.updateGroupInfo with its id, name and icon, then collected in response order.
 * Failures pass the status code and message straight through to onFail.
 */
package qsbk.app.utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import qsbk.app.Constants;
import qsbk.app.common.http.SimpleCallBack;
import qsbk.app.common.http.SimpleHttpTask;
import qsbk.app.model.im.GroupInfo;

/**
 * Loads the groups the logged-in user has joined ({"groups": [...]}).
 */
public class JoinedGroupGetter {

    public interface CallBack {
        void onSuccess(List<GroupInfo> groupInfoList);

        void onFail(int statusCode, String message);
    }

    public static void getJoinedGroupsFromServer(final CallBack callBack) {
        new SimpleHttpTask(Constants.URL_JOINED_GROUPS, new SimpleCallBack() {
            @Override
            public void onSuccess(JSONObject response) {
                List<GroupInfo> groups = new ArrayList<>();
                JSONArray array = response.optJSONArray("groups");
                // Checking array != null in the loop condition makes a missing "groups" key
                // produce an empty list instead of a failure.
                for (int i = 0; array != null && i < array.length(); i++) {
                    JSONObject item = array.optJSONObject(i);
                    // Entries that are not JSON objects are skipped rather than breaking the whole
                    // list.
                    if (item != null) {
                        GroupInfo info = new GroupInfo(item);
                        groups.add(info);
                        GroupNotifier.updateGroupInfo(String.valueOf(info.id), info.name, info.icon);
                    }
                }
                callBack.onSuccess(groups);
            }

            @Override
            public void onFailure(int code, String msg) {
                callBack.onFail(code, msg);
            }
        }).execute();
    }
}
