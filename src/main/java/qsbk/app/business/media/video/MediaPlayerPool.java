/*
 * Keeps a shared list of idle MediaPlayer instances so callers can reuse them instead of building
 * new ones. get takes the head of the list, or creates a player when the list is empty.
 * stopAndRelease detaches listeners on the caller's thread, then on a background executor clears
 * the display, stops and resets the player before adding it back, so a released player becomes
 * available to get only after that task finishes.
 */
package qsbk.app.business.media.video;

import android.media.MediaPlayer;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import qsbk.app.core.AsyncTask;

public class MediaPlayerPool {
    /**
     * Synchronized because players are added from executor threads while get runs on the caller's
     * thread.
     */
    static List<MediaPlayer> players = Collections.synchronizedList(new LinkedList<MediaPlayer>());

    public static MediaPlayer get() {
        if (players.size() > 0) {
            return players.remove(0);
        }
        return new MediaPlayer();
    }

    public synchronized static void stopAndRelease(final MediaPlayer player) {
        if (player != null) {
            // Cleared synchronously so the previous owner gets no further callbacks once this
            // method returns.
            player.setOnPreparedListener(null);
            player.setOnErrorListener(null);
            player.setOnInfoListener(null);
            player.setOnCompletionListener(null);
        }
        // Reset the player off the calling thread, then return it to the pool for reuse
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // Each step has its own try so that a throw, such as stop on a player that was
                // never started, still lets reset run and the player return to the pool.
                try {
                    player.setDisplay(null);
                } catch (Exception e) {
                }
                try {
                    player.stop();
                } catch (Exception e) {
                }
                try {
                    player.reset();
                } catch (Exception e) {
                }
                if (player != null) {
                    players.add(player);
                }
            }
        });
    }

}
