/*
 * Gathers the ids of circle posts seen on screen in an insertion-ordered set without duplicates. A
 * post counts when it is visible as the list stops scrolling, or when it is the first post of a
 * loaded list. Once the set reaches 20 ids, it is handed to ReadQiushi.send, which copies and
 * clears it under the ReadCircle class lock and posts the ids. Fewer ids stay in memory until
 * later reads fill the batch.
 */
package qsbk.app.utils;

import android.text.TextUtils;
import android.widget.AbsListView;

import java.util.LinkedHashSet;
import java.util.List;

import qsbk.app.Constants;
import qsbk.app.common.widget.PtrLayout;
import qsbk.app.model.qycircle.CircleArticle;

/**
 * Collects the circle posts scrolled into view and sends their ids once enough have gathered.
 */
public class ReadCircle {

    private static final int BATCH = 20;
    private static final LinkedHashSet<String> sRead = new LinkedHashSet<>();

    private static void markRead(Object item) {
        if (!(item instanceof CircleArticle) || TextUtils.isEmpty(((CircleArticle) item).id)) {
            return;
        }
        boolean full;
        synchronized (ReadCircle.class) {
            sRead.add(((CircleArticle) item).id);
            // The size is read under the same lock that send takes. If a second thread also saw
            // the set full, it finds the set emptied or refilled rather than sending the same ids
            // twice.
            full = sRead.size() >= BATCH;
        }
        if (full) {
            ReadQiushi.send(Constants.READ_CIRCLE_ARTICLES, sRead, ReadCircle.class);
        }
    }

    public static void setFirstArticleRead(List<Object> items) {
        if (items == null) {
            return;
        }
        for (Object item : items) {
            if (item instanceof CircleArticle) {
                markRead(item);
                return;
            }
        }
    }

    public static void trackListView(PtrLayout ptr) {
        ptr.addOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Only the idle state counts, so posts flung past during a scroll are not marked.
                if (scrollState != SCROLL_STATE_IDLE) {
                    return;
                }
                // Header rows come back from getItemAtPosition too, but markRead ignores anything
                // that is not a CircleArticle.
                for (int i = view.getFirstVisiblePosition(); i <= view.getLastVisiblePosition(); i++) {
                    markRead(view.getItemAtPosition(i));
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }
}
