package qsbk.app.live.presenter;

import android.app.Activity;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import qsbk.app.core.net.Callback;
import qsbk.app.core.net.NetRequest;
import qsbk.app.core.net.UrlConstants;

/**
 * Supplies the streaming side's hooks to LiveWebSocketPresenter. The server address comes from a
 * POST to the room-create URL, carrying the user id and the stream id. The request is allowed only
 * when both of these are present. The filter parameter is fixed to "None".
 */
public class LivePushWebSocketPresenter extends LiveWebSocketPresenter {

    public LivePushWebSocketPresenter(Activity activity) {
        super(activity);
    }

    @Override
    protected String getWebSocketServerIpUrl() {
        return UrlConstants.LIVE_ROOM_CREATE;
    }

    @Override
    protected boolean checkGetWebSocketServerIpParams() {
        // Guards the fields read by getWebSocketRequestParams; with mUser null, building the
        // parameters would fail.
        return !TextUtils.isEmpty(mActivity.mLiveStreamId) && mActivity.mUser != null;
    }

    @Override
    protected Map<String, String> getWebSocketRequestParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("userID", mActivity.mUser.getOriginId() + "");
        params.put("streamID", mActivity.mLiveStreamId);
        params.put("filter", "None");
        return params;
    }

    @Override
    protected void executeNetworkRequest(String urlString, Callback callback, String tag, boolean useDefaultCallbackErrorMode) {
        // Uses POST for every request this presenter issues, passing the tag and error-mode flag
        // through unchanged.
        NetRequest.getInstance().post(urlString, callback, tag, useDefaultCallbackErrorMode);
    }
}
