/*
 * Holds playback state shared by all play widgets: the widget that most recently started playing,
 * saved positions per video, and videos played to the end. Positions and completions are both
 * keyed by the URL's hash code. Widgets report play and pause so getLast can name the active one.
 * setPlayer fetches the shared player for a widget's type, stops it and strips its listeners
 * before attaching it to that widget.
 */
package qsbk.app.business.media.video;

import android.text.TextUtils;

import java.lang.ref.WeakReference;
import java.util.HashSet;

import qsbk.app.business.media.common.QBBasePlayer;
import qsbk.app.business.media.common.QBPlayerManager;
import qsbk.app.core.MaxSizeHashMap;

public class PlayWidgetManager {
    /**
     * Weak, so a detached widget is not kept alive; getLast then returns null.
     */
    private static volatile WeakReference<PlayWidget> lastPlayWidget;
    private static volatile PlayWidgetManager manager;
    /**
     * Two URLs with the same hash code share one entry here and in completedVideo.
     */
    public static MaxSizeHashMap<Integer, Long> videoProgress = new MaxSizeHashMap<>(30);
    public static HashSet<Integer> completedVideo = new HashSet<>(9);

    public static PlayWidget getLast() {
        return lastPlayWidget != null ? lastPlayWidget.get() : null;
    }

    public static PlayWidgetManager getInstance() {
        if (manager == null) {
            synchronized (PlayWidgetManager.class) {
                if (manager == null) {
                    manager = new PlayWidgetManager();
                }
            }
        }
        return manager;
    }

    public static void onPlayWidgetPlay(PlayWidget view) {
        lastPlayWidget = new WeakReference<>(view);
    }

    public static void onPlayWidgetPause(PlayWidget view) {
        if (lastPlayWidget == null) {
            return;
        }
        PlayWidget curr = lastPlayWidget.get();
        if (curr == null) {
            return;
        }
        // Only the recorded widget clears it; pausing an older widget leaves the latest one in
        // place.
        if (curr == view) {
            lastPlayWidget = null;
        }
    }

    public static void markVideoComplete(String url) {
        int key = getKeyFromUrl(url);
        // Null or empty URLs map to key 0 and are never marked complete, unlike putPosition, which
        // stores them under 0.
        if(key!=0) {
            completedVideo.add(key);
        }
    }

    public static void removeVideoComplete(String url){
        completedVideo.remove(getKeyFromUrl(url));
    }

    public static boolean isPlayComplete(String url) {
        return completedVideo.contains(getKeyFromUrl(url));
    }

    public static void clearComplete() {
        completedVideo.clear();
    }

    private static int getKeyFromUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            return url.hashCode();
        }
        return 0;
    }

    public static void putPosition(String url, long position) {
        videoProgress.put(getKeyFromUrl(url), position);
    }

    public static void removePosition(String url) {
        videoProgress.remove(getKeyFromUrl(url));
    }

    public static long getPosition(String url) {
        Long position = videoProgress.get(getKeyFromUrl(url));
        // A missing entry reads as 0, the same as a stored position of 0; use contains to tell
        // them apart.
        return position == null ? 0 : position;
    }

    public static boolean contains(String url) {
        return videoProgress.containsKey(getKeyFromUrl(url));
    }

    public void setPlayer(PlayWidget view) {
        QBBasePlayer qbPlayer;
        if (view == null) {
            return;
        }
        qbPlayer = QBPlayerManager.getInstance().getPlayer(view.getPlayerType());
        if (qbPlayer == null) {
            return;
        }
        // Stopped and stripped of listeners so callbacks from the widget that held it before
        // cannot reach the new one.
        if (qbPlayer.isPlaying()) {
            qbPlayer.stop();
        }
        qbPlayer.clearEventListeners();
        view.setPlayer(qbPlayer);
    }

}
