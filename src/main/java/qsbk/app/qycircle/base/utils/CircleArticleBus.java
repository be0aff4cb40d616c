/*
 * Spreads post create, update and delete events across the circle screens through one static
 * listener list. Registration ignores null and duplicates, and listeners stay until unregister is
 * called. Every dispatch walks a copy of the list, so a listener may register or unregister during
 * a callback without disturbing the loop.
 */
package qsbk.app.qycircle.base.utils;

import java.util.ArrayList;
import java.util.List;

import qsbk.app.model.qycircle.CircleArticle;

/**
 * Tells the circle screens that a post was published, changed or deleted.
 */
public class CircleArticleBus {

    /**
     * Shared by all callers for the life of the process; it keeps strong references to whatever
     * registered.
     */
    private static final List<OnArticleUpdateListener> sListeners = new ArrayList<>();

    public interface OnArticleUpdateListener {
        void onArticleCreate(CircleArticle circleArticle);

        void onArticleUpdate(CircleArticle circleArticle);

        void onArticleDelete(CircleArticle circleArticle);
    }

    public static void register(OnArticleUpdateListener listener) {
        if (listener != null && !sListeners.contains(listener)) {
            sListeners.add(listener);
        }
    }

    public static void unregister(OnArticleUpdateListener listener) {
        sListeners.remove(listener);
    }

    public static void newArticle(CircleArticle article) {
        for (OnArticleUpdateListener listener : snapshot()) {
            listener.onArticleCreate(article);
        }
    }

    /**
     * @param from the screen that made the change; it is not told again.
     */
    public static void updateArticle(CircleArticle article, OnArticleUpdateListener from) {
        for (OnArticleUpdateListener listener : snapshot()) {
            // The sender is skipped by identity, so only the other screens get the change.
            if (listener != from) {
                listener.onArticleUpdate(article);
            }
        }
    }

    public static void deleteArticle(CircleArticle article) {
        for (OnArticleUpdateListener listener : snapshot()) {
            listener.onArticleDelete(article);
        }
    }

    /**
     * A fresh copy per dispatch lets callbacks change sListeners without a
     * ConcurrentModificationException.
     */
    private static List<OnArticleUpdateListener> snapshot() {
        return new ArrayList<>(sListeners);
    }
}
