// Stand-in for the QQ open SDK: QQ is never available, so login and every share answer "cancelled".
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class Tencent {
    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    private final String mAppId;

    private Tencent(String appId) {
        mAppId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    private static void cancel(final IUiListener listener) {
        if (listener == null) {
            return;
        }
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onCancel();
            }
        });
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        cancel(listener);
        // Nothing is launched here, whereas the real login starts an authorisation activity whose
        // result reaches the listener through onActivityResultData.
        return 0;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        cancel(listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        cancel(listener);
    }

    public void publishToQzone(Activity activity, Bundle params, IUiListener listener) {
        cancel(listener);
    }

    // No QQ activity is ever started, so no result belongs to this SDK.
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    public static boolean handleResultData(Intent data, IUiListener listener) {
        return false;
    }
}
