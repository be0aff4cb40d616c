package qsbk.app.fragments;

import android.view.KeyEvent;

/**
 * A post list page in a tab: the host scrolls it to the top, refreshes it, asks whether it has
 * unseen posts and offers it the key events.
 */
public interface IArticleList {

    void scrollToTop();

    void refresh();

    /**
     * Refreshes at once, without waiting for the list to settle.
     */
    void refreshNow();

    boolean hasNewArticle();

    boolean onKeyDown(int keyCode, KeyEvent event);
}
