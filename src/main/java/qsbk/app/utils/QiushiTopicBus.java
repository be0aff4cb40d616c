/*
 * Keeps a static list of topic listeners and calls every one on each update, including the sender.
 * The tag is passed along so that receivers can tell who sent it. Registration ignores null and
 * duplicates.
 */
package qsbk.app.utils;

import java.util.ArrayList;
import java.util.List;

import qsbk.app.model.qarticle.QiushiTopic;

/**
 * Passes fresh topic details to the screens showing that topic; tag names the sender.
 */
public class QiushiTopicBus {

    public interface OnQiushiTopicUpdateListener {
        void onQiushiTopicUpdate(QiushiTopic topic, int tag);
    }

    private static final List<OnQiushiTopicUpdateListener> sListeners = new ArrayList<>();

    public static synchronized void register(OnQiushiTopicUpdateListener listener) {
        if (listener != null && !sListeners.contains(listener)) {
            sListeners.add(listener);
        }
    }

    public static synchronized void unregister(OnQiushiTopicUpdateListener listener) {
        sListeners.remove(listener);
    }

    public static void updateQiushiTopic(QiushiTopic topic, int tag) {
        List<OnQiushiTopicUpdateListener> listeners;
        // Copies under QiushiTopicBus.class, the same monitor that the static synchronized methods
        // use. Listeners are then called outside it, on the caller's thread.
        synchronized (QiushiTopicBus.class) {
            listeners = new ArrayList<>(sListeners);
        }
        for (OnQiushiTopicUpdateListener listener : listeners) {
            listener.onQiushiTopicUpdate(topic, tag);
        }
    }
}
