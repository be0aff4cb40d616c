/*
 * Base presenter for a live room that owns a websocket handler, looks up the room's server address
 * over HTTP, connects, and retries after drops with a delay that grows to a cap. initWebSocket
 * must run first: it stores the room, builds the handler through the subclass, binds it to the
 * activity and the image template map, and starts the first attempt. Each attempt posts
 * mTryReconnectWebSocketRunnable, which either fetches the server address when none is known or
 * asks the subclass to connect; the connect, disconnect and error callbacks reset or re-arm that
 * cycle. Incoming messages are routed by type to send-error, system-message and server-reboot
 * handling, and subclasses supply the payment prompt and chat-line display.
 */
package qsbk.app.live.presenter;

import android.app.Activity;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingDeque;

import qsbk.app.core.model.User;
import qsbk.app.core.net.Callback;
import qsbk.app.core.net.NetRequest;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.ConfigInfoUtil;
import qsbk.app.core.utils.LogUtils;
import qsbk.app.core.utils.NetworkUtils;
import qsbk.app.core.utils.PackageUtils;
import qsbk.app.core.utils.ToastUtil;
import qsbk.app.core.utils.VideoConfigInfoUtil;
import qsbk.app.core.utils.websocket.WebSocketHandler;
import qsbk.app.core.widget.DialogFragment;
import qsbk.app.core.widget.SimpleDialog;
import qsbk.app.live.R;
import qsbk.app.live.model.LiveMessage;
import qsbk.app.live.model.LiveMessageBase;
import qsbk.app.live.model.LiveReconnectMessageContent;
import qsbk.app.live.model.LiveRoom;
import qsbk.app.live.model.LiveSendErrorMessage;
import qsbk.app.live.model.LiveSystemMessage;
import qsbk.app.live.websocket.LiveWebSocketHandler;

public abstract class WebSocketPresenter extends BasePresenter implements WebSocketHandler.OnMessageListener {
    /**
     * Upper bound in seconds for the growing retry delay; it is static and not final, so a change
     * applies to every instance.
     */
    protected static int LIVE_RETRY_INTERVAL = 5;

    private static final String TAG = "websocket";
    protected LiveRoom mLiveRoom;
    protected LiveWebSocketHandler mWebSocketHandler;

    /**
     * Set while a backoff attempt is posted or running, so repeated non-enforced
     * tryReconnectWebSocket calls from disconnect and error callbacks do not stack runnables;
     * cleared on connect, after the runnable runs, on server-address success and on disconnect.
     */
    private volatile boolean mTryReconnectWebSocketExecuted = false;
    /**
     * The same map is handed to the handler in attach, filled from the room's template when the
     * server address loads, and cleared in detachActivity.
     */
    protected Map<String, String> mImageTemplateMap = new HashMap<>();
    /**
     * Reset to 0 on connect, on a loaded server address and once it exceeds 3; while below 3 the
     * server-address request is made with retry enabled.
     */
    private int mTryReconnectWebSocketRetryCount;
    /**
     * Seconds to wait before the next posted attempt; reset to 1 on connect, set to 0 by
     * disconnect and taken from a server-reboot message.
     */
    private int mTryReconnectWebSocketDelay;

    public WebSocketPresenter(Activity activity) {
        super(activity);
    }

    /**
     * mWebSocketHandler stays null until this runs, and most methods below dereference it without
     * a check.
     */
    public void initWebSocket(LiveRoom liveRoom) {
        mLiveRoom = liveRoom;
        mWebSocketHandler = createWebSocketHandler();
        mWebSocketHandler.attach(getBaseActivity(), mImageTemplateMap);
        mWebSocketHandler.setOnMessageListener(this);
        tryReconnectWebSocket(false);
    }

    /**
     * Rebinds an existing handler to the newly attached activity; before initWebSocket there is
     * nothing to rebind.
     */
    @Override
    public void attachActivity(Activity activity) {
        super.attachActivity(activity);
        if (mWebSocketHandler != null) {
            mWebSocketHandler.attach(getBaseActivity(), mImageTemplateMap);
            mWebSocketHandler.setOnMessageListener(this);
        }
    }

    public WebSocketHandler getAttachedWebSocketHandler() {
        return mWebSocketHandler;
    }


    @Override
    public void onReceiveMessage(Object object) {
        LiveMessage liveMessage = (LiveMessage) object;
        // Messages with a positive sequence id are dropped here; only those with a sequence id of
        // 0 or less are dispatched.
        if (liveMessage.getSeqId() > 0) {
            return;
        }
        receiveMessageAndRefreshUI(liveMessage);
    }

    @Override
    public void onConnect() {
        // Cancels any pending attempt and restarts the backoff at 1 second, so the next drop
        // retries quickly.
        removeDelayed(mTryReconnectWebSocketRunnable);
        mTryReconnectWebSocketRetryCount = 0;
        mTryReconnectWebSocketDelay = 1;
        mTryReconnectWebSocketExecuted = false;
    }

    @Override
    public void onDisconnect(int code, String reason) {
        // Close code 403 ends the reconnect cycle; any other code schedules a non-enforced
        // attempt.
        if (code != 403) {
            tryReconnectWebSocket(false);
        }
    }

    @Override
    public void onError(Throwable error) {
        tryReconnectWebSocket(false);
    }

    public User getLoginUser() {
        return AppUtils.getInstance().getUserInfoProvider().getUser();
    }

    public LiveRoom getLiveRoom() {
        return mLiveRoom;
    }

    public boolean isConnected() {
        return mWebSocketHandler != null && mWebSocketHandler.isConnected();
    }

    public boolean isConnecting() {
        return mWebSocketHandler != null && mWebSocketHandler.isConnecting();
    }

    /**
     * After sending, the same message runs through local type dispatch; requires initWebSocket to
     * have run.
     */
    public void sendLiveMessageAndRefreshUI(LiveMessage message) {
        if (message != null) {
            mWebSocketHandler.sendMessage(message);
            receiveMessageAndRefreshUI(message);
        }
    }

    public void sendMessage(LiveMessageBase messageBase) {
        if (messageBase != null) {
            mWebSocketHandler.sendMessage(messageBase);
        }
    }

    public void receiveMessageAndRefreshUI(LiveMessage message) {
        // Only types 9, 13 and 11 are acted on here; other types pass through with no effect, and
        // each cast assumes the object is the matching subclass.
        switch (message.getMessageType()) {
            case 9:
                onSendError((LiveSendErrorMessage) message);
                break;
            case 13:
                onSystemMessage((LiveSystemMessage) message);
                break;
            case 11:
                onServerReboot(message);
                break;
        }
    }

    private void onSystemMessage(LiveSystemMessage liveSystemMessage) {
        // Non-normal popup-type messages get a dialog with one acknowledgment button; every other
        // system message goes to showLiveMessage.
        if (!liveSystemMessage.isNormalType()) {
            if (liveSystemMessage.isPopupWindowType()) {
                showConfirmDialog(liveSystemMessage, R.string.i_got_it);
            } else {
                showLiveMessage(liveSystemMessage);
            }
        } else {
            showLiveMessage(liveSystemMessage);
        }

    }

    private void showConfirmDialog(LiveMessage sentMessage, int pbRes) {
        SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialog);
        builder.message(sentMessage.getContent())
                .positiveAction(getString(pbRes));
        AppUtils.showDialogFragment(getActivity(), builder);
    }


    protected void onSendError(LiveSendErrorMessage sendErrorMessage) {
        // Removes the first entry in the handler's sent queue whose client message id matches the
        // error, then stops scanning.
        LinkedBlockingDeque<Object> queue = mWebSocketHandler.getSendedQueue();
        if (queue != null && queue.size() > 0) {
            for (Object obj : queue) {
                if (sendErrorMessage.getClientMessageId() == ((LiveMessageBase) obj).getClientMessageId()) {
                    queue.remove(obj);
                    break;
                }
            }
        }

        final int errorCode = sendErrorMessage.getErrorCode();
        // Code -2 returns early, so it skips the config refresh and the toast.
        if (errorCode == -2) {
            showToPayDialog();
            return;
        }
        // Codes -199 to -100 refresh the video config, and the general config unless
        // PackageUtils.isPackageBoBo is true; they then fall through to the toast branch, since
        // e.g. -150 is above -221.
        if (errorCode > -200 && errorCode <= -100) {
            if (!PackageUtils.isPackageBoBo(getActivity())) {
                ConfigInfoUtil.instance().updateConfigInfo(true);
            }
            VideoConfigInfoUtil.instance().updateConfigInfo(true);
        }
        String errorContent;
        // -34 and -330 offer mobile binding (the latter passing 2 to toMobileBind), -37 shows the
        // payment prompt; none of these toast.
        if (errorCode == -34) {
            SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialog) {
                @Override
                public void onPositiveActionClicked(DialogFragment fragment) {
                    super.onPositiveActionClicked(fragment);
                    AppUtils.getInstance().getUserInfoProvider().toMobileBind(WebSocketPresenter.this.getActivity());
                }
            };
            builder.message(sendErrorMessage.getContent())
                    .positiveAction(getString(R.string.bind_now))
                    .negativeAction(getString(R.string.bind_later));
            AppUtils.showDialogFragment(getActivity(), builder);
        } else if (errorCode == -37) {
            showToPayDialog();
        } else if (errorCode == -330) {
            SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialog) {
                @Override
                public void onPositiveActionClicked(DialogFragment fragment) {
                    super.onPositiveActionClicked(fragment);
                    AppUtils.getInstance().getUserInfoProvider().toMobileBind(WebSocketPresenter.this.getActivity(), 2);
                }
            };
            builder.message(sendErrorMessage.getContent())
                    .positiveAction(getString(R.string.setting_confirm))
                    .negativeAction(getString(R.string.setting_cancel));
            AppUtils.showDialogFragment(getActivity(), builder);
        } else if (errorCode < -250 || errorCode > -221) {
            // codes from -250 to -221 show no toast
            errorContent = sendErrorMessage.getContent();
            // Example: -230 lies in the silent range and shows nothing, while -260 toasts the
            // server text or this generic fallback when the text is empty.
            if (TextUtils.isEmpty(errorContent)) {
                errorContent = getString(R.string.live_send_error);
            }
            ToastUtil.Long(errorContent);
        }
    }

    protected abstract void showToPayDialog();

    protected abstract void showLiveMessage(LiveMessage sentMessage);


    public String getTag() {
        return mWebSocketHandler.getTag();
    }

    private void onServerReboot(LiveMessage message) {
        // Assumes type-11 content is a LiveReconnectMessageContent; it is ignored unless r is
        // positive and i is non-empty.
        LiveReconnectMessageContent content = (LiveReconnectMessageContent) message.getLiveMessageContent();
        if (content != null && content.r > 0 && !TextUtils.isEmpty(content.i)) {
            if (mLiveRoom == null) {
                mLiveRoom = new LiveRoom();
            }
            mLiveRoom.roomID = content.r;
            mLiveRoom.srvIP = content.i;
            // c is clamped to at most 30 seconds and negatives become 1: -5 gives 1, 45 gives 30,
            // and 0 stays 0.
            int delay = content.c;
            if (delay < 0) {
                delay = 1;
            }
            if (delay > 30) {
                delay = 30;
            }
            mTryReconnectWebSocketDelay = delay;
            // The enforced path skips the busy checks, so the reboot reconnect is posted even
            // while a connection is still reported.
            tryReconnectWebSocket(true);
        }
    }

    /**
     * Three paths: an enforced delay always posts, a busy or already scheduled state only logs,
     * and otherwise one backoff attempt is posted and the delay advanced.
     */
    public void tryReconnectWebSocket(boolean enforceDelay) {
        if (!isFinishing()) {
            LogUtils.d(TAG, getTag() + " websocket try connect preparing... " + mTryReconnectWebSocketDelay);
            if (enforceDelay) {
                // The enforced attempt uses the current delay once, then drops it to 1 without
                // setting the executed flag.
                postDelayed(mTryReconnectWebSocketRunnable, mTryReconnectWebSocketDelay * 1000);
                mTryReconnectWebSocketDelay = 1;
            } else if (!mWebSocketHandler.isAttached() || mWebSocketHandler.isConnecting() || mWebSocketHandler.isConnected() || mTryReconnectWebSocketExecuted) {
                LogUtils.d(TAG, getTag() + " websocket try connect waiting... " + ", handler attached " + mWebSocketHandler.isAttached() + ", connecting " + mWebSocketHandler.isConnecting() + ", connected " + mWebSocketHandler.isConnected() + ", executed " + mTryReconnectWebSocketExecuted);
            } else {
                mTryReconnectWebSocketExecuted = true;
                // After more than 3 counted retries the backoff starts over from 1 second.
                if (mTryReconnectWebSocketRetryCount > 3) {
                    mTryReconnectWebSocketDelay = 1;
                    mTryReconnectWebSocketRetryCount = 0;
                }
                onBeforeConnectWebSocket();
                postDelayed(mTryReconnectWebSocketRunnable, mTryReconnectWebSocketDelay * 1000);
                // Growth is delay*2+1 capped at LIVE_RETRY_INTERVAL: with 5, delays of 1, 3, 5, 5
                // seconds; after disconnect sets 0, the first attempt fires at once, then 1, 3, 5.
                if (mTryReconnectWebSocketDelay < LIVE_RETRY_INTERVAL) {
                    mTryReconnectWebSocketDelay = mTryReconnectWebSocketDelay * 2 + 1;
                }
                if (mTryReconnectWebSocketDelay > LIVE_RETRY_INTERVAL){
                    mTryReconnectWebSocketDelay = LIVE_RETRY_INTERVAL;
                }
            }
        } else {
            // Once finishing, any pending attempt is cancelled and the flag cleared so nothing
            // reconnects.
            removeDelayed(mTryReconnectWebSocketRunnable);
            mTryReconnectWebSocketExecuted = false;
        }
    }

    /**
     * Hook that subclasses may override to block connecting; the default only checks that the
     * presenter is not finishing.
     */
    protected boolean isEnableConnectWebSocket() {
        return !isFinishing();
    }

    /**
     * Runs just before each backoff attempt is posted, not before enforced-delay ones.
     */
    protected void onBeforeConnectWebSocket() {

    }

    protected Runnable mTryReconnectWebSocketRunnable = new Runnable() {
        @Override
        public void run() {
            LogUtils.d(TAG, getTag() + " websocket try connect executing... ");
            // Drops any other pending post of this runnable so only this run proceeds.
            removeDelayed(this);
            if (NetworkUtils.getInstance().isNetworkAvailable()) {
                // Without a known server address it fetches one; otherwise it connects only if not
                // already connected and connecting is enabled.
                if (mLiveRoom == null || TextUtils.isEmpty(mLiveRoom.srvIP)) {
                    getWebSocketServerIp();
                } else if (!mWebSocketHandler.isConnected() && isEnableConnectWebSocket()) {
                    connectWebSocket();
                }
            } else {
                // When offline, it clears the flag and re-enters the backoff, returning before the
                // final reset; if connecting is disabled it falls through and just clears the
                // flag.
                if (isEnableConnectWebSocket()) {
                    mTryReconnectWebSocketExecuted = false;
                    tryReconnectWebSocket(false);
                    return;
                }
            }
            mTryReconnectWebSocketExecuted = false;
        }
    };

    protected abstract void connectWebSocket();

    protected abstract LiveWebSocketHandler createWebSocketHandler();

    /**
     * The server-address request needs a room with a positive id, which also keeps
     * getWebSocketRequestParams from meeting a null room.
     */
    protected boolean checkGetWebSocketServerIpParams() {
        return mLiveRoom != null && mLiveRoom.roomID > 0;
    }

    /**
     * Overridable so subclasses can change how the request is issued.
     */
    protected void executeNetworkRequest(String url, Callback callback, String tag, boolean shouldRetry) {
        NetRequest.getInstance().get(url, callback, tag, shouldRetry);
    }

    public void getWebSocketServerIp() {
        if (isFinishing() || !checkGetWebSocketServerIpParams()) {
            LogUtils.d(TAG, getTag() + " websocket get server ip ignored by " + mLiveRoom);
            return;
        }
        LogUtils.d(TAG, getTag() + " websocket get server ip");
        // shouldRetry is true while the retry count is below 3.
        executeNetworkRequest(getWebSocketServerIpUrl(), new Callback() {
            @Override
            public void onSuccess(BaseResponse response) {
                // A room recreated for the next one (switchLive) is destroyed without finishing.
                if (WebSocketPresenter.this.isFinishing() || mParentActivity.isDestroyed()) {
                    return;
                }
                // Success cancels any pending attempt and clears the flag before the response is
                // handled.
                WebSocketPresenter.this.removeDelayed(mTryReconnectWebSocketRunnable);
                mTryReconnectWebSocketExecuted = false;
                WebSocketPresenter.this.onWebSocketServerIpLoaded(response);
            }

            @Override
            public void onFailed(int errorCode, String msg) {
                // Any negative code with a message is toasted before the code decides the next
                // step.
                if (errorCode < 0 && !TextUtils.isEmpty(msg)) {
                    ToastUtil.Short(msg);
                }
                // -50 and -525 to -509 finish the presenter, -20 opens login with request code
                // 1001, and any other code re-enters the backoff.
                if (errorCode == -50 || (errorCode <= -509 && errorCode >= -525)) {
                    WebSocketPresenter.this.finish();
                } else if (errorCode == -20) {
                    AppUtils.getInstance().getUserInfoProvider().toLogin(WebSocketPresenter.this.getActivity(), 1001);
                } else {
                    WebSocketPresenter.this.tryReconnectWebSocket(false);
                }
            }

            @Override
            public Map<String, String> getParams() {
                return WebSocketPresenter.this.getWebSocketRequestParams();
            }
        }, "get_websocket_server_ip", mTryReconnectWebSocketRetryCount < 3);
    }

    protected abstract String getWebSocketServerIpUrl();

    protected void onWebSocketServerIpLoaded(BaseResponse response) {
        long roomID = 0;
        if (mLiveRoom != null) {
            roomID = mLiveRoom.roomID;
        }
        LogUtils.d(TAG, getTag() + " websocket room id " + roomID + " server ip loaded");
        LiveRoom liveRoom = response.getResponse(new TypeToken<LiveRoom>() {
        });
        if (liveRoom != null && !TextUtils.isEmpty(liveRoom.srvIP)) {
            // A response room id of 0 keeps the id already known.
            if (liveRoom.roomID == 0) {
                liveRoom.roomID = roomID;
            }
            mLiveRoom = liveRoom;
            if (mLiveRoom.template != null) {
                mImageTemplateMap.putAll(mLiveRoom.template);
            }
            if (mLiveRoom.balance > 0) {
                AppUtils.getInstance().getUserInfoProvider().setBalance(mLiveRoom.balance, mLiveRoom.package_coin);
            }
            mTryReconnectWebSocketRetryCount = 0;
            LogUtils.d(TAG, getTag() + " websocket address " + mLiveRoom.srvIP);
            // It connects unless room_status is present with status 0.
            if (mLiveRoom.room_status == null || mLiveRoom.room_status.status != 0) {
                connectWebSocket();
            }
        }
        // A top-level balance is applied even when the room did not parse, and it overrides any
        // balance set from the room above.
        if (response.contains("balance")) {
            long balance = response.getSimpleDataLong("balance");
            long pkgCoin = response.getSimpleDataLong("package_coin");
            AppUtils.getInstance().getUserInfoProvider().setBalance(balance, pkgCoin);
        }
    }

    public Map<String, String> getImageTemplateMap() {
        return mImageTemplateMap;
    }

    /**
     * Dereferences mLiveRoom, so it depends on checkGetWebSocketServerIpParams having passed.
     */
    protected Map<String, String> getWebSocketRequestParams() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("room_id", Long.toString(mLiveRoom.roomID));
        map.put("source", AppUtils.getInstance().getUserInfoProvider().getUserOrigin() + "");
        map.put("source_id", AppUtils.getInstance().getUserInfoProvider().getUserId() + "");
        return map;
    }

    public int getTryReconnectWebSocketDelay() {
        return mTryReconnectWebSocketDelay;
    }

    /**
     * Setting the delay to 0 makes the next backoff attempt fire without waiting.
     */
    public void disconnect() {
        if (mWebSocketHandler != null) {
            mWebSocketHandler.disconnect();
        }
        mTryReconnectWebSocketExecuted = false;
        mTryReconnectWebSocketRetryCount = 0;
        mTryReconnectWebSocketDelay = 0;
    }

    /**
     * Only detaches; the connection and the retry state are left as they are.
     */
    public void detach() {
        if (mWebSocketHandler != null) {
            mWebSocketHandler.detach();
        }
    }

    @Override
    public void detachActivity() {
        super.detachActivity();
        if (mWebSocketHandler != null) {
            mWebSocketHandler.disconnect();
            mWebSocketHandler.detach();
        }
        if (mImageTemplateMap != null) {
            mImageTemplateMap.clear();
        }
    }
}
