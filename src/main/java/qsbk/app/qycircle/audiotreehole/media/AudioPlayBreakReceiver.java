/*
 * Receives in-app broadcasts asking audio playback to break off. It reads a mode and a sender tag
 * from the intent extras. For the pause mode it pauses the shared AudioPlayerManager instance.
 * Each broadcast is logged under the audio tag: handled ones with their tag and mode, others with
 * the unexpected action. The action and extra keys form the contract that
 * AudioPlayerActivityHelper fills when it sends pause or resume requests.
 */
package qsbk.app.qycircle.audiotreehole.media;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.StringDef;

import com.growingio.android.sdk.autoburry.VdsAgent;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import qsbk.app.utils.LogUtil;
import qsbk.app.utils.StringUtils;

final class AudioPlayBreakReceiver extends BroadcastReceiver {
    public static final String ACTION_AUDIO_PLAY_BREAK = "android.audio.ACTION_AUDIO_PLAY_BREAK";
    final static String KEY_ACTION_AUDIO_PLAY_BREAK_STATUS = "key_action_audio_play_break_status";
    final static String KEY_ACTION_AUDIO_PLAY_BREAK_TAG = "key_action_audio_play_break_tag";

    private final static String TAG = AudioPlayerActivityHelper.TAG;

    @Override
    public void onReceive(Context context, Intent intent) {
        VdsAgent.onBroadcastReceiver(this, context, intent);
        String action = intent.getAction();
        if (StringUtils.isEquals(action, ACTION_AUDIO_PLAY_BREAK)) {
            // The sender puts one of the three Mode strings under the status key.
            @Mode String mode = intent.getStringExtra(KEY_ACTION_AUDIO_PLAY_BREAK_STATUS);
            String tag = intent.getStringExtra(KEY_ACTION_AUDIO_PLAY_BREAK_TAG);
            switch (mode) {
                case Mode.none:
                    break;
                case Mode.pause:
                    AudioPlayerManager.getInstance(context).pause();
                    break;
                case Mode.resume:
                    break;
            }
            LogUtil.i(TAG, getClass().getSimpleName() + " tag：" + tag + "，mode: " + mode);
        } else {
            LogUtil.w(TAG, getClass().getSimpleName() + " action不对：" + action);
        }
    }

    @Retention(RetentionPolicy.RUNTIME)
    @StringDef({Mode.none, Mode.pause, Mode.resume})
    @interface Mode {
        String none = "none";
        String pause = "pause";
        String resume = "resume";
    }
}
