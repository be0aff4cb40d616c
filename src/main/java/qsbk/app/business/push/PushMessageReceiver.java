package qsbk.app.business.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

/**
 * Receives a push message for the app (action ACTION_PUSH_MESSAGE, the message JSON in the "msg"
 * extra) and shows it as a notification. It takes the place of the push SDK's receiver.
 */
public class PushMessageReceiver extends BroadcastReceiver {

    public static final String ACTION_PUSH_MESSAGE = "qsbk.app.ACTION_PUSH_MESSAGE";
    public static final String KEY_MSG = "msg";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !ACTION_PUSH_MESSAGE.equals(intent.getAction())) {
            return;
        }
        String msg = intent.getStringExtra(KEY_MSG);
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        PushMessageWorker.processAndShowPush(context, new CommPushMessage(msg));
    }
}
