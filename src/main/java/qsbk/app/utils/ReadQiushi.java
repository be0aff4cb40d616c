package qsbk.app.utils;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import qsbk.app.Constants;
import qsbk.app.common.http.HttpTask;
import qsbk.app.model.qarticle.Article;

/**
 * Collects the posts a user has seen and sends their ids in one request.
 */
public class ReadQiushi {

    private static final LinkedHashSet<String> sRead = new LinkedHashSet<>();

    public static synchronized void markRead(String articleId) {
        if (!TextUtils.isEmpty(articleId)) {
            sRead.add(articleId);
        }
    }

    /** The first post of a freshly loaded first page is on screen at once, so it counts as read. */
    public static void setFirstArticleRead(List<Object> items) {
        if (items == null) {
            return;
        }
        for (Object item : items) {
            if (item instanceof Article) {
                markRead(((Article) item).id);
                return;
            }
        }
    }

    public static void markSend() {
        send(Constants.READ_ARTICLES, sRead, ReadQiushi.class);
    }

    static void send(String url, LinkedHashSet<String> ids, Object lock) {
        List<String> batch;
        synchronized (lock) {
            if (ids.isEmpty()) {
                return;
            }
            batch = new ArrayList<>(ids);
            ids.clear();
        }
        Map<String, Object> params = new HashMap<>();
        params.put("ids", TextUtils.join(",", batch));
        HttpTask task = new HttpTask(url, null);
        task.setMapParams(params);
        task.execute();
    }
}
