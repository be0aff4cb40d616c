/*
 * Connects a live room to its websocket server and forwards each received message to the hosting
 * activity. The base presenter drives the sequence. The overrides here supply the address lookup
 * URL and its parameters, and pass the looked-up room data to the activity. They also allow
 * connecting only while the activity is live and resumed, build the final socket URL, and notify
 * the activity before connecting and once connected. Every incoming message is also counted, so
 * isMessageOverload can report sustained bursts.
 */
package qsbk.app.live.presenter;

import android.app.Activity;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingDeque;

import qsbk.app.core.map.Location;
import qsbk.app.core.map.NearbyEngine;
import qsbk.app.core.net.NetRequest;
import qsbk.app.core.net.UrlConstants;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.LogUtils;
import qsbk.app.live.model.LiveMessage;
import qsbk.app.live.ui.LiveBaseActivity;
import qsbk.app.live.ui.LivePullActivity;
import qsbk.app.live.websocket.LiveWebSocketHandler;

/**
 * 直播间管理器
 */
public class LiveWebSocketPresenter extends WebSocketPresenter {

    private static final String TAG = LiveWebSocketPresenter.class.getSimpleName();

    /**
     * Same object as the constructor's context, cast once so the overrides can reach live-room
     * fields.
     */
    public LiveBaseActivity mActivity;

    // 统计1s收到消息次数
    protected volatile long mStatMessageTime = 0;
    /**
     * mStatMessageCount counts messages since mStatMessageTime; mStatMessageOverloadCount is a
     * score of busy windows, kept between 0 and 10.
     */
    protected volatile int mStatMessageCount = 0;
    protected volatile int mStatMessageOverloadCount = 0;

    public LiveWebSocketPresenter(Activity context) {
        super(context);
        mActivity = (LiveBaseActivity) context;
    }

    @Override
    protected LiveWebSocketHandler createWebSocketHandler() {
        return LiveWebSocketHandler.create();
    }

    @Override
    public void receiveMessageAndRefreshUI(LiveMessage liveMessage) {
        // Runs the base handling first, then counts the message, then passes it to the activity
        // for display.
        super.receiveMessageAndRefreshUI(liveMessage);

        statMessageCountPerSecond();

        mActivity.receiveMessageAndRefreshUI(liveMessage);
    }

    /**
     * Left empty, so this hook shows nothing; messages reach the screen through the activity in
     * receiveMessageAndRefreshUI.
     */
    @Override
    protected void showLiveMessage(LiveMessage message) {
    }

    @Override
    protected void showToPayDialog() {
        mActivity.showToPayDialog();
    }

    @Override
    protected String getWebSocketServerIpUrl() {
        return UrlConstants.LIVE_ROOM_SOURCE;
    }

    @Override
    protected Map<String, String> getWebSocketRequestParams() {
        Map<String, String> params = new HashMap<>();
        params.put("room_id", Long.toString(mLiveRoom.roomID));
        params.put("room_type", Long.toString(mActivity.mLive.room_type));
        // Anchor and location parameters are only added when the author's platform id is positive.
        // Location uses the last saved one first, and falls back to the activity's coordinates
        // only when both differ from NON_LOCATION.
        if (mActivity.mLive.author.getPlatformId() > 0) {
            params.put("anchorid", "" + mActivity.mLive.author.getOriginId());
            params.put("anchorsource", "" + mActivity.mLive.author.getOrigin());

            Location lastLocation = NearbyEngine.getLastSavedLocation(false);
            if (lastLocation != null) {
                params.put("longitude", "" + lastLocation.longitude);
                params.put("latitude", "" + lastLocation.latitude);
            } else if (mActivity.longitude != Location.NON_LOCATION && mActivity.latitude != Location.NON_LOCATION) {
                params.put("longitude", "" + mActivity.longitude);
                params.put("latitude", "" + mActivity.latitude);
            }
        }
        return params;
    }

    @Override
    protected void onBeforeConnectWebSocket() {
        mActivity.onBeforeConnectWebSocket();
    }

    @Override
    protected void onWebSocketServerIpLoaded(BaseResponse response) {
        super.onWebSocketServerIpLoaded(response);
        mActivity.parseLiveRoomData(response.parent);
    }

    @Override
    protected boolean isEnableConnectWebSocket() {
        // Connects only while the activity is not finishing, is marked live and is resumed.
        return !isFinishing() && mActivity.mLiving && isOnResume();
    }

    @Override
    protected void connectWebSocket() {
        String wsUrl;
        if (mLiveRoom.srvIP.startsWith("wss://")) {
            mLiveRoom.srvIP = mLiveRoom.srvIP.replace("wss://", "");
            wsUrl = String.format("wss://%s/access", mLiveRoom.srvIP);
        } else if (mLiveRoom.srvIP.startsWith("ws://")) {
            mLiveRoom.srvIP = mLiveRoom.srvIP.replace("ws://", "");
            wsUrl = String.format("wss://%s/access", mLiveRoom.srvIP);
        } else if (!TextUtils.isDigitsOnly(mLiveRoom.srvIP.replace(".", ""))) {
            wsUrl = String.format("wss://%s/access", mLiveRoom.srvIP);
        } else {
            wsUrl = String.format("ws://%s/access", mLiveRoom.srvIP);
        }

        Map<String, String> params = new HashMap<>();
        params.put("room_id", Long.toString(mLiveRoom.roomID));
        params.put("room_type", Long.toString(mActivity.mLive.room_type));
        params.put("encoding", "text");
        if (mActivity instanceof LivePullActivity) {
            LivePullActivity mLivePullActivity = (LivePullActivity) mActivity;
            // stSource and tapIndex are sent together, and only when stSource is set.
            if (mLivePullActivity.stSource != null) {
                params.put("stSource", mLivePullActivity.stSource);
                params.put("tapIndex", mLivePullActivity.tapIndex + "");
            }
            if (mLivePullActivity.from == 2) {
                params.put("from", "feed");
            }
        }
        params.put("source", AppUtils.getInstance().getUserInfoProvider().getUserOrigin() + "");
        params.put("source_id", AppUtils.getInstance().getUserInfoProvider().getUserId() + "");
        if (mActivity.mLive != null && mActivity.mLive.author != null) {
            params.put("anchor_id", mActivity.mLive.author.getOriginId() + "");
            params.put("anchor_source", mActivity.mLive.author.getOrigin() + "");
        }

        // All parameters and the live salt go through NetRequest.convertParams to form the final
        // URL given to the handler.
        wsUrl = NetRequest.convertParams(wsUrl, params, 0, NetRequest.LIVE_SALT);
        mWebSocketHandler.connect(wsUrl);
    }

    @Override
    public void onConnect() {
        super.onConnect();
        mActivity.onWebSocketConnected();
    }

    public LinkedBlockingDeque<Object> getSendedQueue() {
        return mWebSocketHandler.getSendedQueue();
    }

    /**
     * 统计1s收到消息次数
     */
    public void statMessageCountPerSecond() {
        // Counts in windows of at least one second, closed only when a message arrives. A window
        // with 60 or more messages raises the score by one, up to 10, and a quieter one lowers it
        // by one, down to 0. For example, five busy windows in a row from 0 reach 5, which
        // isMessageOverload reports; one quiet window then drops it to 4. A gap with no messages
        // is folded into the next window, and the first call only starts the clock because the
        // count is still 0.
        long curTime = System.currentTimeMillis();

        if (curTime - mStatMessageTime >= 1000) {
            LogUtils.d(TAG, "received message count " + mStatMessageCount + "/s" + " and stat message overload count " + mStatMessageOverloadCount);
            if (mStatMessageCount >= 60) {
                if (mStatMessageOverloadCount < 10)
                    mStatMessageOverloadCount++;
            } else if (mStatMessageCount > 0 && mStatMessageOverloadCount > 0) {
                mStatMessageOverloadCount--;
            }

            mStatMessageTime = curTime;
            mStatMessageCount = 0;
        }
        mStatMessageCount++;
    }

    /**
     * Overload is reported from a score of 5, half the cap of 10.
     */
    public boolean isMessageOverload() {
        return mStatMessageOverloadCount >= 5;
    }
}
