/*
 * Runs one WeChat sign-in at a time. startAuth first drops any earlier pending sign-in, then
 * registers a receiver for the login broadcast on the app context and sends an auth request tagged
 * with a fresh random state. The receiver tears itself down on its first broadcast and reports
 * success only when a code is present and the state matches this request. When the request can't
 * be sent, the error is posted to the main thread instead. onDestroy is the shared teardown, used
 * at the start, on the reply and on a failed send.
 */
package qsbk.app.wxapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.UUID;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import qsbk.app.QsbkApp;

/**
 * WeChat sign-in: asks WeChat for an auth code (SendAuth) and hands the code that WXEntryActivity
 * broadcasts ("qsbk_wechat_login") to the listener as the token; the app's own server takes it at
 * THIRDPARTY_LOGIN. Without WeChat the request cannot be sent and the sign-in answers "cancelled".
 */
public class WXAuthHelper {

    public interface OnWXAuthListener {
        void onStart();

        void onComplete(WXAuthToken token);

        void onError(WXAuthException e);
    }

    public static class WXAuthToken {
        public String token;
        public long expiresIn;
        public String openId;

        public boolean isValid() {
            return token != null && !token.isEmpty();
        }
    }

    public static class WXAuthException extends Exception {
        public WXAuthException(String message) {
            super(message);
        }
    }

    private static final String ACTION_LOGIN = "qsbk_wechat_login";
    private static final String STATE = "qsbk_login";

    private static WXAuthHelper sInstance;

    private Handler mHandler;
    private Context mContext;
    private BroadcastReceiver mReceiver;

    private WXAuthHelper() {
    }

    /**
     * Lazily creates the single shared helper under the class lock, so concurrent first calls
     * still get one instance.
     */
    public static synchronized WXAuthHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new WXAuthHelper();
        }
        return sInstance;
    }

    public void startAuth(final OnWXAuthListener listener) {
        if (listener == null) {
            return;
        }
        listener.onStart();
        // Clearing first unregisters a receiver left by an earlier, unanswered sign-in, whose
        // listener then never hears back. It also cancels any failure post that sign-in queued.
        onDestroy();
        // Callers keep the helper in static fields, so the app context is taken anew for each sign-in.
        mContext = QsbkApp.mContext;
        mHandler = new Handler(Looper.getMainLooper());
        // A new random suffix per attempt, such as qsbk_login_ followed by a UUID, lets the
        // receiver reject a broadcast that answers an older request.
        final String state = STATE + "_" + UUID.randomUUID().toString();
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Unregistering before reporting makes the receiver fire at most once per sign-in.
                onDestroy();
                WXAuthToken token = new WXAuthToken();
                token.token = intent.getStringExtra("code");
                // A missing or empty code and a state from another attempt both end in onError.
                if (token.isValid() && TextUtils.equals(state, intent.getStringExtra("state"))) {
                    listener.onComplete(token);
                } else {
                    listener.onError(new WXAuthException("微信登录失败"));
                }
            }
        };
        mContext.registerReceiver(mReceiver, new IntentFilter(ACTION_LOGIN));
        IWXAPI api = WXAPIFactory.createWXAPI(mContext, "YOUR_WECHAT_APP_ID");
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = state;
        // onDestroy runs before post, so its clearing of handler callbacks can't drop this error,
        // which is delivered later on the main thread.
        if (!api.sendReq(req)) {
            onDestroy();
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(new WXAuthException("微信登录已取消"));
                }
            });
        }
    }

    public void onDestroy() {
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        // mReceiver is only ever set after mContext, so mContext is non-null here; nulling the
        // receiver keeps a second call from unregistering it twice.
        if (mReceiver != null) {
            mContext.unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }
}
