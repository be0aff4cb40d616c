package qsbk.app.live;

import org.json.JSONObject;

import qsbk.app.Constants;
import qsbk.app.core.net.NetRequest;
import qsbk.app.core.net.NetworkCallback;

/**
 * Holds the lives recommended inside the article lists: LIVE_RECOMMEND is the last answer's
 * "data", either {"follow": [...], "recommend": [...]} or a plain array.
 */
public class LiveRecommendManager {
    public static Object LIVE_RECOMMEND;
    private static LiveRecommendManager sInstance;

    public static synchronized LiveRecommendManager getInstance() {
        if (sInstance == null) {
            sInstance = new LiveRecommendManager();
        }
        return sInstance;
    }

    public void refresh() {
        NetRequest.getInstance().get(Constants.LIVE_QIUSHI_RECOMMEND, new NetworkCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                Object data = response.opt("data");
                if (data instanceof JSONObject || data instanceof org.json.JSONArray) {
                    LIVE_RECOMMEND = data;
                }
            }
        }, "live_qiushi_recommend", false);
    }
}
