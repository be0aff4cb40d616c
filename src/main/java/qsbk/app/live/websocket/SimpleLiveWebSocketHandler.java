/*
 * Opens the live-room websocket. `connect` turns a bare or schemed host into an "/access" URL and
 * attaches room, viewer and optional anchor parameters. It then has `NetRequest.convertParams`
 * build the final URL with the live salt and hands it to the base handler. The base handler drives
 * parsing, heartbeats and tagging through the overrides below, turning each frame into a
 * `LivePkSimpleMessage`.
 */
package qsbk.app.live.websocket;

import android.os.Handler;
import android.text.TextUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.net.NetRequest;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.websocket.WebSocketHandler;
import qsbk.app.live.model.LiveMessage;
import qsbk.app.live.model.LivePkSimpleMessage;

public class SimpleLiveWebSocketHandler extends WebSocketHandler {

    public static SimpleLiveWebSocketHandler create(){
        return new SimpleLiveWebSocketHandler();
    }

    public SimpleLiveWebSocketHandler(){
        // `new Handler()` binds to the calling thread's looper, so the handler must be created on
        // a thread that has one.
        mHandler=new Handler();
    }

    public void connect(CommonVideo video, String url) {
        if (TextUtils.isEmpty(url))
            return;

        String wss_url;
        if (url.startsWith("wss://")) {
            wss_url = String.format("wss://%s/access", url.replace("wss://", ""));
        } else if (url.startsWith("ws://")) {
            wss_url = String.format("wss://%s/access", url.replace("ws://", ""));
        } else if (!TextUtils.isDigitsOnly(url.replace(".", ""))) {
            wss_url = String.format("wss://%s/access", url);
        } else {
            wss_url = String.format("ws://%s/access", url);
        }

        Map<String, String> params = new HashMap<>();
        params.put("room_id", Long.toString(video.room_id));
        params.put("room_type",
                "1");
        params.put("encoding", "text");
        params.put("source", "" + (AppUtils.getInstance().getUserInfoProvider().getUserOrigin()));
        params.put("source_id", "" + (AppUtils.getInstance().getUserInfoProvider().getUserId()));
        // Anchor fields are sent only when the video carries an author.
        if (video.author != null) {
            params.put("anchor_id", "" + video.author.getOriginId());
            params.put("anchor_source", "" + video.author.getOrigin());
        }
        // The assembled base URL and parameters go through `convertParams` with `LIVE_SALT`, and
        // its result is the address actually connected to.
        super.connect(NetRequest.convertParams(wss_url, params, 0, NetRequest.LIVE_SALT));
    }

    @Override
    protected Object parseMessage(byte[] data) throws IOException {
        return mObjectMapper.readValue(data, LivePkSimpleMessage.class);
    }

    @Override
    protected Object createHeartBeatMessage() {
        return LiveMessage.createHeartBeatMessage(AppUtils.getInstance().getUserInfoProvider().getUserOrigin());
    }

    @Override
    public String getTag() {
        return "pk";
    }
}
