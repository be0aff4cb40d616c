/*
 * Decides which screens play audio and sends pause or resume requests to AudioPlayBreakReceiver as
 * local broadcasts. The set of audio activity classes is filled once in a static block.
 * isAudioPlayActivity matches with isInstance, so subclasses of those activities count too.
 * registerActivityCallbacks hooks the application lifecycle so that whenever one of those
 * activities stops, a pause broadcast tagged with its simple class name is sent.
 */
package qsbk.app.qycircle.audiotreehole.media;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.util.HashSet;
import java.util.Set;

import qsbk.app.QsbkApp;
import qsbk.app.common.otto.EmptyActivityLifecycleCallbacks;
import qsbk.app.qycircle.audiotreehole.publish.PublishAudioActivity;
import qsbk.app.qycircle.detail.CircleArticleActivity;

public final class AudioPlayerActivityHelper {
    static final String TAG = "qsbk.audio";

    /**
     * Holds the activity classes whose stop pauses playback; adding a class here makes its screen
     * pause audio too.
     */
    private static Set<Class<? extends Activity>> mAudioActivities = new HashSet<>();

    static {
        mAudioActivities.add(CircleArticleActivity.class);
        mAudioActivities.add(PublishAudioActivity.class);
    }

    /**
     * 是否播放语音的页面
     */
    public static boolean isAudioPlayActivity(Activity activity) {
        for (Class<? extends Activity> clazz : mAudioActivities) {
            if (clazz.isInstance(activity)) {
                return true;
            }
        }
        return false;
    }

    public static void sendPauseBroadcast(Context context, String tag) {
        Intent intent = new Intent(AudioPlayBreakReceiver.ACTION_AUDIO_PLAY_BREAK);
        intent.putExtra(AudioPlayBreakReceiver.KEY_ACTION_AUDIO_PLAY_BREAK_STATUS, AudioPlayBreakReceiver.Mode.pause);
        intent.putExtra(AudioPlayBreakReceiver.KEY_ACTION_AUDIO_PLAY_BREAK_TAG, tag);
        // LocalBroadcastManager delivers only within this process, so only receivers registered
        // with it see the request.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void sendResumeBroadcast(Context context, String tag) {
        Intent intent = new Intent(AudioPlayBreakReceiver.ACTION_AUDIO_PLAY_BREAK);
        intent.putExtra(AudioPlayBreakReceiver.KEY_ACTION_AUDIO_PLAY_BREAK_STATUS, AudioPlayBreakReceiver.Mode.resume);
        intent.putExtra(AudioPlayBreakReceiver.KEY_ACTION_AUDIO_PLAY_BREAK_TAG, tag);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Each call registers another callback, so calling this more than once sends one pause
     * broadcast per registration.
     */
    static void registerActivityCallbacks() {
        QsbkApp.getInstance().registerActivityLifecycleCallbacks(new EmptyActivityLifecycleCallbacks() {
            @Override
            public void onActivityStopped(Activity activity) {
                super.onActivityStopped(activity);
                if (AudioPlayerActivityHelper.isAudioPlayActivity(activity)) {
                    AudioPlayerActivityHelper.sendPauseBroadcast(activity, activity.getClass().getSimpleName());
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
                super.onActivityStarted(activity);
            }
        });
    }

}
