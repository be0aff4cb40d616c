/*
 * Static listener registry. register and unregister change the list under the class lock. Both
 * dispatch methods loop over a copy taken under that same lock, so a listener can unregister while
 * being called. Listeners are stored as plain Objects, and each dispatch picks only those
 * implementing its interface. The list holds them strongly until unregister is called.
 */
package qsbk.app.utils;

import java.util.ArrayList;
import java.util.List;

import qsbk.app.model.qarticle.Article;

/**
 * Tells the open screens that a post changed (votes, shares) or was deleted somewhere else.
 */
public class QiushiArticleBus {

    public interface OnArticleUpdateListener {
        void onArticleUpdate(Article article, Object source);
    }

    public interface OnArticleDeleteListener {
        void onArticleDelete(Article article);
    }

    private static final List<Object> sListeners = new ArrayList<>();

    public static synchronized void register(Object listener) {
        // contains uses equals, so an equal listener is never added twice.
        if (listener != null && !sListeners.contains(listener)) {
            sListeners.add(listener);
        }
    }

    public static synchronized void unregister(Object listener) {
        sListeners.remove(listener);
    }

    /** Every update listener but the source itself hears of the change. */
    public static void updateArticle(Article article, Object source) {
        for (Object listener : snapshot()) {
            // An identity check: the sender is skipped only when it passed itself as source.
            // Callbacks run on the caller's thread, outside the lock.
            if (listener != source && listener instanceof OnArticleUpdateListener) {
                ((OnArticleUpdateListener) listener).onArticleUpdate(article, source);
            }
        }
    }

    public static void onArticleDeleted(Article article) {
        for (Object listener : snapshot()) {
            if (listener instanceof OnArticleDeleteListener) {
                ((OnArticleDeleteListener) listener).onArticleDelete(article);
            }
        }
    }

    private static synchronized List<Object> snapshot() {
        return new ArrayList<>(sListeners);
    }
}
