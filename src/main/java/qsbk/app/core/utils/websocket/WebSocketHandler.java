/*
 * Keeps at most one OkHttp websocket open. connect closes any previous socket before opening a new
 * one. OkHttp's callbacks are posted to a handler, which runs on the main looper unless a subclass
 * sets mHandler. On that handler they update the connection flags and tell the listener. Each
 * callback first checks that its socket is still the current one, so late events from a replaced
 * or closed socket are dropped. While connected, a heartbeat is sent every 10 seconds. Messages
 * passed to sendMessage are kept in a queue of the last 50.
 */
package qsbk.app.core.utils.websocket;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.LinkedBlockingDeque;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;
import qsbk.app.core.net.UrlConstants;
import qsbk.app.core.net.okhttp.OkHttpNetwork;
import qsbk.app.core.utils.LogUtils;

/**
 * A json websocket client: frames are parsed by the subclass, a heartbeat keeps the connection,
 * and the listener hears everything on the handler's thread.
 */
public abstract class WebSocketHandler {
    private static final String TAG = "websocket";
    /**
     * The heartbeat period is 10,000 ms, which is also the delay before the first heartbeat after
     * the socket opens.
     */
    private static final long HEART_BEAT_INTERVAL = 10 * 1000;
    /**
     * Capacity of the sent queue. Once it is full, the oldest entry is dropped for each new one.
     */
    private static final int SENDED_QUEUE_SIZE = 50;

    public interface OnMessageListener {
        void onReceiveMessage(Object message);

        void onConnect();

        void onDisconnect(int code, String reason);

        void onError(Throwable error);
    }

    /**
     * A subclass may set this handler. Otherwise getHandler creates one on the main looper the
     * first time it is needed.
     */
    protected Handler mHandler;
    /**
     * Unknown json fields are ignored, so a frame carrying extra server fields still parses.
     */
    protected final ObjectMapper mObjectMapper = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private WebSocket mWebSocket;
    /**
     * volatile because send may read these flags from any thread, while the handler thread writes
     * them.
     */
    private volatile boolean mConnected;
    private volatile boolean mConnecting;
    private OnMessageListener mOnMessageListener;
    private Activity mActivity;
    private Map<String, String> mImageTemplateMap;
    private final LinkedBlockingDeque<Object> mSendedQueue = new LinkedBlockingDeque<>(SENDED_QUEUE_SIZE);

    /**
     * The heartbeat reschedules itself only while connected. Disconnect, close and failure also
     * remove it from the handler.
     */
    private final Runnable mHeartBeatRunnable = new Runnable() {
        @Override
        public void run() {
            if (mConnected) {
                // Heartbeats are sent with keep set to false, so they never enter the sent queue.
                send(createHeartBeatMessage(), false);
                getHandler().postDelayed(this, HEART_BEAT_INTERVAL);
            }
        }
    };

    /**
     * Runs on OkHttp's reader thread. Returning null drops the frame without dispatching it.
     */
    protected abstract Object parseMessage(byte[] data) throws IOException;

    protected abstract Object createHeartBeatMessage();

    public abstract String getTag();

    private Handler getHandler() {
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper());
        }
        return mHandler;
    }

    public void attach(Activity activity, Map<String, String> imageTemplateMap) {
        mActivity = activity;
        mImageTemplateMap = imageTemplateMap;
    }

    /**
     * Only the activity and the listener are cleared. The socket stays open, and later messages
     * reach no one.
     */
    public void detach() {
        mActivity = null;
        mOnMessageListener = null;
    }

    public boolean isAttached() {
        return mActivity != null;
    }

    public Map<String, String> getImageTemplateMap() {
        return mImageTemplateMap;
    }

    public void setOnMessageListener(OnMessageListener listener) {
        mOnMessageListener = listener;
    }

    public boolean isConnected() {
        return mConnected;
    }

    public boolean isConnecting() {
        return mConnecting;
    }

    public LinkedBlockingDeque<Object> getSendedQueue() {
        return mSendedQueue;
    }

    /**
     * Calling disconnect first keeps a single socket. Because mWebSocket is replaced, events from
     * the old socket fail isCurrent.
     */
    public synchronized void connect(String url) {
        disconnect();
        mConnecting = true;
        LogUtils.d(TAG, getTag() + " connect " + url);
        Request request = new Request.Builder().url(UrlConstants.resolve(url)).build();
        mWebSocket = OkHttpNetwork.getOkHttpClient().newWebSocket(request, new Listener());
    }

    public synchronized void disconnect() {
        getHandler().removeCallbacks(mHeartBeatRunnable);
        if (mWebSocket != null) {
            // 1000 is the normal closure code. mWebSocket is nulled right after, so this socket's
            // own onClosed is ignored.
            mWebSocket.close(1000, "disconnect");
            mWebSocket = null;
        }
        mConnected = false;
        mConnecting = false;
    }

    /**
     * Sends the message as json and keeps it in the sent queue, where errors of the server find it.
     */
    public boolean sendMessage(Object message) {
        return send(message, true);
    }

    private boolean send(Object message, boolean keep) {
        // A local copy is used because disconnect on another thread may null mWebSocket during the
        // send.
        WebSocket webSocket = mWebSocket;
        if (message == null || webSocket == null || !mConnected) {
            return false;
        }
        try {
            // OkHttp's send returns false when the socket is closing or its outgoing buffer is
            // full. In that case nothing is queued.
            boolean sent = webSocket.send(mObjectMapper.writeValueAsString(message));
            if (sent && keep) {
                // offerLast fails only when the queue is full. The oldest entry is then removed
                // and the message added, so a 51st message pushes out the first.
                if (!mSendedQueue.offerLast(message)) {
                    mSendedQueue.pollFirst();
                    mSendedQueue.offerLast(message);
                }
            }
            return sent;
        } catch (IOException e) {
            LogUtils.e(TAG, getTag() + " send failed " + e);
            return false;
        }
    }

    /**
     * The listener is read when the runnable runs, so a detach in between drops the message.
     */
    private void dispatch(final Object message) {
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (mOnMessageListener != null) {
                    mOnMessageListener.onReceiveMessage(message);
                }
            }
        });
    }

    private class Listener extends WebSocketListener {
        /**
         * Compares by identity with the field, which connect replaces and disconnect nulls.
         */
        private boolean isCurrent(WebSocket webSocket) {
            return webSocket == mWebSocket;
        }

        @Override
        public void onOpen(final WebSocket webSocket, Response response) {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    // The flags and the heartbeat change only on the handler thread, so they stay
                    // in step with disconnect.
                    if (!isCurrent(webSocket)) return;
                    mConnecting = false;
                    mConnected = true;
                    getHandler().postDelayed(mHeartBeatRunnable, HEART_BEAT_INTERVAL);
                    if (mOnMessageListener != null) {
                        mOnMessageListener.onConnect();
                    }
                }
            });
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            // Text frames are re-encoded as UTF-8 bytes so that parseMessage handles text and
            // binary frames in one way.
            onMessage(webSocket, ByteString.encodeUtf8(text));
        }

        @Override
        public void onMessage(WebSocket webSocket, ByteString bytes) {
            if (!isCurrent(webSocket)) return;
            try {
                // Parsing happens on OkHttp's thread, and only delivery is posted to the handler.
                Object message = parseMessage(bytes.toByteArray());
                if (message != null) {
                    dispatch(message);
                }
            } catch (IOException e) {
                // A frame that fails to parse is logged and skipped, and the connection stays
                // open.
                LogUtils.e(TAG, getTag() + " bad message " + e);
            }
        }

        @Override
        public void onClosed(final WebSocket webSocket, final int code, final String reason) {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (!isCurrent(webSocket)) return;
                    mConnected = false;
                    mConnecting = false;
                    getHandler().removeCallbacks(mHeartBeatRunnable);
                    if (mOnMessageListener != null) {
                        mOnMessageListener.onDisconnect(code, reason);
                    }
                }
            });
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            // Answering the peer's close completes the close handshake, after which OkHttp calls
            // onClosed.
            webSocket.close(code, reason);
        }

        @Override
        public void onFailure(final WebSocket webSocket, final Throwable t, Response response) {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (!isCurrent(webSocket)) return;
                    mConnected = false;
                    mConnecting = false;
                    getHandler().removeCallbacks(mHeartBeatRunnable);
                    LogUtils.e(TAG, getTag() + " failure " + t);
                    if (mOnMessageListener != null) {
                        mOnMessageListener.onError(t);
                    }
                }
            });
        }
    }
}
