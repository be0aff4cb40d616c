package qsbk.app.wxapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * WeChat sign-in. The WeChat SDK is not part of this build, so every sign-in answers "cancelled"
 * (onError with that message) after onStart.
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
            return token != null && !token.isEmpty() && openId != null && !openId.isEmpty();
        }
    }

    public static class WXAuthException extends Exception {
        public WXAuthException(String message) {
            super(message);
        }
    }

    private static WXAuthHelper sInstance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private WXAuthHelper() {
    }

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
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onError(new WXAuthException("微信登录已取消"));
            }
        });
    }

    public void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
    }
}
