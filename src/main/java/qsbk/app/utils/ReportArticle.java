/*
 * Keeps two id-to-reason maps that setReportArticle fills together: a public record of every post
 * reported, and a private queue of reports still to send. reportHandler sends one request per
 * queued entry, and only that request's success callback removes the entry from the queue. A later
 * call therefore resends only what has not yet succeeded. Both maps are guarded by the class lock,
 * which the callbacks also take.
 */
package qsbk.app.utils;

import android.widget.Toast;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import qsbk.app.Constants;
import qsbk.app.QsbkApp;
import qsbk.app.common.http.HttpCallBack;
import qsbk.app.common.http.HttpTask;
import qsbk.app.model.qarticle.Article;

/**
 * Posts the user reported in this session, by id with the reason picked. Lists leave them out.
 * Reports are sent by reportHandler; one that fails is tried again on the next call.
 */
public class ReportArticle {

    /**
     * Nothing here ever removes entries, so a post stays recorded after its report is sent;
     * reporting the same id again replaces the reason.
     */
    public static final Map<String, Integer> mReportArtcicle = new LinkedHashMap<>();
    /**
     * Entries leave only in onSuccess. An entry stays queued until then, so each call made in
     * between sends it again.
     */
    private static final Map<String, Integer> sPending = new LinkedHashMap<>();

    public static synchronized void setReportArticle(Article article, int reason) {
        if (article == null || article.id == null) {
            return;
        }
        mReportArtcicle.put(article.id, reason);
        sPending.put(article.id, reason);
    }

    public static synchronized void reportHandler(final boolean showToast) {
        // The loop walks a copy, so the success callbacks can remove entries from sPending while
        // it runs.
        for (final Map.Entry<String, Integer> entry : new HashMap<>(sPending).entrySet()) {
            Map<String, Object> params = new HashMap<>();
            params.put("article_id", entry.getKey());
            params.put("reason", entry.getValue());
            // The post id goes both into the formatted URL and into the "article_id" parameter.
            HttpTask task = new HttpTask(String.format(Constants.ARTICLE_REPORT, entry.getKey()), new HttpCallBack() {
                @Override
                public void onSuccess(String flag, org.json.JSONObject jsonObject) {
                    synchronized (ReportArticle.class) {
                        sPending.remove(entry.getKey());
                    }
                    if (showToast) {
                        ToastAndDialog.makePositiveToast(QsbkApp.mContext, "举报成功，感谢你的反馈", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(String flag, String errMsg) {
                    if (showToast) {
                        ToastAndDialog.makeNegativeToast(QsbkApp.mContext, errMsg, Toast.LENGTH_SHORT).show();
                    }
                }
            });
            task.setMapParams(params);
            task.execute();
        }
    }
}
