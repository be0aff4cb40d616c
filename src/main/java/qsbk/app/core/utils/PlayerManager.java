package qsbk.app.core.utils;

import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

/**
 * Plays short sounds (uris such as android.resource://...) on one MediaPlayer per stream type.
 */
public class PlayerManager {
    private static final String TAG = PlayerManager.class.getSimpleName();
    private static PlayerManager sDefault;

    public interface PlayCallback {
        void onStop();
    }

    private final int mStreamType;
    private MediaPlayer mPlayer;
    private PlayCallback mCallback;

    private PlayerManager(int streamType) {
        mStreamType = streamType;
    }

    public static synchronized PlayerManager getInstance() {
        if (sDefault == null) {
            sDefault = new PlayerManager(AudioManager.STREAM_MUSIC);
        }
        return sDefault;
    }

    /**
     * A player of its own for the stream type; the caller releases it.
     */
    public static PlayerManager getInstance(int streamType) {
        return new PlayerManager(streamType);
    }

    public void play(String uri) {
        play(uri, false, null);
    }

    public synchronized void play(String uri, boolean loop, PlayCallback callback) {
        stop();
        mCallback = callback;
        try {
            final MediaPlayer player = new MediaPlayer();
            player.setAudioAttributes(new AudioAttributes.Builder().setLegacyStreamType(mStreamType).build());
            player.setDataSource(AppUtils.getInstance().getAppContext(), Uri.parse(uri));
            player.setLooping(loop);
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stop();
                }
            });
            player.prepareAsync();
            mPlayer = player;
        } catch (Exception e) {
            LogUtils.e(TAG, "play " + uri + " " + e);
            stop();
        }
    }

    public synchronized void stop() {
        MediaPlayer player = mPlayer;
        mPlayer = null;
        if (player != null) {
            try {
                player.stop();
            } catch (IllegalStateException ignored) {
            }
            player.release();
        }
        PlayCallback callback = mCallback;
        mCallback = null;
        if (callback != null) {
            callback.onStop();
        }
    }

    public void release() {
        stop();
    }
}
