package qsbk.app.im;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import qsbk.app.Constants;
import qsbk.app.QsbkApp;
import qsbk.app.utils.HttpClient;
import qsbk.app.utils.LogUtil;

/**
 * The logged-in user's IM connection and the chat sessions seen since login. The server names the
 * relay to use; the relay speaks one JSON object a line: first {"type":"auth","uid","token"}, then
 * chat messages (ChatMsg.toJson) both ways, each routed by the relay to the socket of its "to".
 */
public class UserChatManager {

    private static final int CONNECT_TIMEOUT = 5000;
    private static final long DISCONNECT_DELAY = 30 * 1000;

    private static UserChatManager sInstance;

    private final String mUid;
    private final String mToken;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<IOnConnectHostResp> mHostCallbacks = new CopyOnWriteArrayList<>();
    private final List<ISyncChatMsgListener> mListeners = new CopyOnWriteArrayList<>();
    /** Peer id to its messages, most recently active session last. */
    private final LinkedHashMap<String, List<ChatMsg>> mSessions = new LinkedHashMap<>();
    /** Messages sent while the connection was being made, sent once it is up. */
    private final List<ChatMsg> mPending = new ArrayList<>();
    /** Writes messages to the relay one at a time, in the order they were sent. */
    private final ExecutorService mSendExecutor = Executors.newSingleThreadExecutor();

    private volatile Socket mSocket;
    private volatile Writer mWriter;
    private volatile boolean mConnecting;
    private String mHost;

    private final Runnable mDisconnectEvent = new Runnable() {
        @Override
        public void run() {
            closeSocket();
        }
    };

    private UserChatManager(String uid, String token) {
        mUid = uid;
        mToken = token;
    }

    public static synchronized UserChatManager getUserChatManager(String uid, String token) {
        if (sInstance == null || !TextUtils.equals(sInstance.mUid, uid) || !TextUtils.equals(sInstance.mToken, token)) {
            if (sInstance != null) {
                sInstance.destroy(true);
            }
            sInstance = new UserChatManager(uid, token);
        }
        return sInstance;
    }

    public static synchronized boolean isCurrentUser(String uid) {
        return sInstance != null && TextUtils.equals(sInstance.mUid, uid);
    }

    public String getUid() {
        return mUid;
    }

    public boolean isConnected() {
        Socket socket = mSocket;
        return socket != null && socket.isConnected() && !socket.isClosed();
    }

    public void removeDisconnentEvent() {
        mHandler.removeCallbacks(mDisconnectEvent);
    }

    /**
     * Asks the server for the IM host and connects to it; resp hears the host, or null when no
     * host could be reached. A connected manager answers at once.
     */
    public void getConnectHost(IOnConnectHostResp resp) {
        if (resp != null && !mHostCallbacks.contains(resp)) {
            mHostCallbacks.add(resp);
        }
        if (isConnected()) {
            notifyHost(mHost);
            return;
        }
        synchronized (mPending) {
            if (mConnecting) {
                return;
            }
            mConnecting = true;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                String host = null;
                try {
                    JSONObject answer = new JSONObject(HttpClient.getIntentce().get(String.format(Constants.IM_HOST, mUid)));
                    if (answer.optInt("err", -1) == 0 && !TextUtils.isEmpty(answer.optString("host"))) {
                        host = answer.optString("host") + ":" + answer.optInt("port");
                        connect(answer.optString("host"), answer.optInt("port"));
                    }
                } catch (Exception e) {
                    LogUtil.d("im connect failed: " + e);
                    closeSocket();
                    host = null;
                }
                synchronized (mPending) {
                    mConnecting = false;
                    flushPending();
                }
                mHost = isConnected() ? host : null;
                notifyHost(mHost);
            }
        }, "im-connect").start();
    }

    public void destroyConnectHost(IOnConnectHostResp resp) {
        mHostCallbacks.remove(resp);
    }

    private void notifyHost(final String host) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (IOnConnectHostResp resp : mHostCallbacks) {
                    resp.onHostCallback(host);
                }
            }
        });
    }

    private void connect(String host, int port) throws Exception {
        Socket socket = new Socket();
        socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT);
        Writer writer = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
        JSONObject auth = new JSONObject();
        auth.put("type", "auth");
        auth.put("uid", mUid);
        auth.put("token", mToken);
        writer.write(auth.toString() + "\n");
        writer.flush();
        mSocket = socket;
        mWriter = writer;
        final BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
        new Thread(new Runnable() {
            @Override
            public void run() {
                readLoop(reader);
            }
        }, "im-read").start();
    }

    private void readLoop(BufferedReader reader) {
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                if (TextUtils.isEmpty(line.trim())) {
                    continue;
                }
                final ChatMsg msg = ChatMsg.fromJson(new JSONObject(line));
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onMessageReceived(msg);
                    }
                });
            }
        } catch (Exception e) {
            LogUtil.d("im read ended: " + e);
        }
        closeSocket();
    }

    /**
     * Sends a chat message to msg.to, keeping it in its session. While not connected it waits for
     * a connection; its status turns to sent or failed, which listeners hear.
     */
    public boolean sendMessage(final ChatMsg msg) {
        msg.from = mUid;
        msg.isOut = true;
        msg.uid = msg.to;
        if (msg.time == 0) {
            msg.time = System.currentTimeMillis();
        }
        if (TextUtils.isEmpty(msg.msgid)) {
            msg.msgid = UUID.randomUUID().toString();
        }
        msg.status = ChatMsg.STATE_SENDING;
        addToSession(msg.to, msg);
        boolean queued;
        synchronized (mPending) {
            queued = mConnecting || !isConnected();
            if (queued) {
                mPending.add(msg);
            }
        }
        if (queued) {
            getConnectHost(null);
            return true;
        }
        return write(msg);
    }

    private void flushPending() {
        List<ChatMsg> pending;
        synchronized (mPending) {
            pending = new ArrayList<>(mPending);
            mPending.clear();
        }
        for (ChatMsg msg : pending) {
            write(msg);
        }
    }

    private boolean write(final ChatMsg msg) {
        final Writer writer = mWriter;
        if (writer == null || !isConnected()) {
            msg.status = ChatMsg.STATE_FAIL;
            notifyStatus(msg);
            return false;
        }
        mSendExecutor.execute(new Runnable() {
            @Override
            public void run() {
                boolean ok;
                try {
                    synchronized (writer) {
                        writer.write(msg.toJson().toString() + "\n");
                        writer.flush();
                    }
                    ok = true;
                } catch (Exception e) {
                    ok = false;
                }
                msg.status = ok ? ChatMsg.STATE_SENT : ChatMsg.STATE_FAIL;
                notifyStatus(msg);
            }
        });
        return true;
    }

    private void notifyStatus(final ChatMsg msg) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (ISyncChatMsgListener listener : mListeners) {
                    listener.onSyncMsgMaintenance(msg);
                }
            }
        });
    }

    /**
     * Sends a recorded clip to the chat's other side. source is the chat source (JSON) of a
     * first message; kind is 3 for a group chat, 0 otherwise.
     */
    public ChatMsg newVoiceChatMsg(ContactListItem item, ChatMsgVoiceData voiceData, String source, int kind) {
        ChatMsg msg = new ChatMsg(ChatMsg.TYPE_VOICE, voiceData.toJson());
        msg.to = item.id;
        msg.tonick = item.name;
        msg.toicon = item.icon;
        msg.fromnick = QsbkApp.getLoginUserInfo().userName;
        msg.fromicon = QsbkApp.getLoginUserInfo().userIcon;
        msg.source = source;
        sendMessage(msg);
        return msg;
    }

    /**
     * A message from the relay, or a local command such as a session deletion (type 201).
     */
    public void onMessageReceived(ChatMsg msg) {
        if (msg == null) {
            return;
        }
        if (msg.type == ChatMsg.TYPE_DEL_SESSION) {
            try {
                JSONArray ids = new JSONObject(msg.data).optJSONArray("delsession");
                for (int i = 0; ids != null && i < ids.length(); i++) {
                    deleteSession(ids.optString(i));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            for (ISyncChatMsgListener listener : mListeners) {
                listener.onSyncMsgControl(msg);
            }
            return;
        }
        msg.isOut = false;
        msg.uid = msg.from;
        msg.status = ChatMsg.STATE_SENT;
        addToSession(msg.getPeerId(), msg);
        MessageCountManager.getMessageCountManager(mUid).increase(msg.getPeerId());
        for (ISyncChatMsgListener listener : mListeners) {
            listener.onSyncMsgReceived(msg);
        }
    }

    private synchronized void addToSession(String peerId, ChatMsg msg) {
        if (TextUtils.isEmpty(peerId)) {
            return;
        }
        List<ChatMsg> msgs = mSessions.remove(peerId);
        if (msgs == null) {
            msgs = new ArrayList<>();
        }
        msgs.add(msg);
        mSessions.put(peerId, msgs);
    }

    public synchronized void deleteSession(String peerId) {
        mSessions.remove(peerId);
        MessageCountManager.getMessageCountManager(mUid).clear(peerId);
    }

    public synchronized List<ChatMsg> getMessages(String peerId) {
        List<ChatMsg> msgs = mSessions.get(peerId);
        return msgs == null ? new ArrayList<ChatMsg>() : new ArrayList<>(msgs);
    }

    /**
     * The last message of each session, most recent first.
     */
    public synchronized List<ChatMsg> getLatestMessages() {
        List<ChatMsg> latest = new ArrayList<>();
        for (Map.Entry<String, List<ChatMsg>> session : mSessions.entrySet()) {
            List<ChatMsg> msgs = session.getValue();
            if (!msgs.isEmpty()) {
                latest.add(0, msgs.get(msgs.size() - 1));
            }
        }
        return latest;
    }

    public void addListener(ISyncChatMsgListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeListener(ISyncChatMsgListener listener) {
        mListeners.remove(listener);
    }

    /**
     * Drops the connection: at once when now is true, otherwise after a grace period that a new
     * connect request cancels (removeDisconnentEvent).
     */
    public void destroy(boolean now) {
        mHandler.removeCallbacks(mDisconnectEvent);
        if (now) {
            mHostCallbacks.clear();
            closeSocket();
        } else {
            mHandler.postDelayed(mDisconnectEvent, DISCONNECT_DELAY);
        }
    }

    private void closeSocket() {
        Socket socket = mSocket;
        mSocket = null;
        mWriter = null;
        if (socket != null) {
            try {
                socket.close();
            } catch (Exception ignored) {
            }
        }
    }
}
