package qsbk.app.live.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

/**
 * Tells the room when a phone call starts (off hook) or ends (idle), so it can pause its audio.
 */
public class PhoneStateReceiver extends BroadcastReceiver {
    private OnPhoneStateListener mListener;

    public PhoneStateReceiver(OnPhoneStateListener listener) {
        mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (mListener == null || intent == null || !TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(intent.getAction())) {
            return;
        }
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
            mListener.onCallOffHook();
        } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
            mListener.onCallIdle();
        }
    }

    public void onDestroy() {
        mListener = null;
    }

    public interface OnPhoneStateListener {
        void onCallIdle();

        void onCallOffHook();
    }
}
