/*
 * Shows a two-item dialog for a circle post. The first item copies the post's text to the
 * clipboard; the second sends a report request and shows the result in a toast. report is public,
 * so it can also be called without the dialog.
 */
package qsbk.app.common.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import qsbk.app.Constants;
import qsbk.app.common.http.SimpleCallBack;
import qsbk.app.common.http.SimpleHttpTask;
import qsbk.app.model.qycircle.CircleArticle;
import qsbk.app.utils.ToastAndDialog;

/**
 * The "more" menu of a circle post: copy its text, or report it.
 */
public final class ArticleMoreOperationbar {

    private static final String[] ITEMS = {"复制", "举报"};

    public static void showOperation(final Activity activity, final CircleArticle article) {
        // No dialog is shown for a finishing activity or a missing post.
        if (activity == null || activity.isFinishing() || article == null) {
            return;
        }
        new AlertDialog.Builder(activity).setItems(ITEMS, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Index 0 copies and any other index reports, matching the order of ITEMS.
                if (which == 0) {
                    copy(activity, article);
                } else {
                    report(activity, article);
                }
            }
        }).show();
    }

    private static void copy(Context context, CircleArticle article) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            // A post without text puts an empty string on the clipboard.
            clipboard.setPrimaryClip(ClipData.newPlainText("content", article.content == null ? "" : article.content));
            ToastAndDialog.makePositiveToast(context, "已复制").show();
        }
    }

    public static void report(final Context context, CircleArticle article) {
        Map<String, Object> params = new HashMap<>();
        if (article.user != null) {
            // The post author's id is sent along only when the post has a user.
            params.put("toid", article.user.userId);
        }
        // The task is built as a GET, but the params map is always set, even when empty, so
        // HttpTask posts it.
        SimpleHttpTask task = new SimpleHttpTask(String.format(Constants.CIRCLE_ARTICLE_REPORT, article.id), new SimpleCallBack() {
            @Override
            public void onSuccess(JSONObject response) {
                ToastAndDialog.makePositiveToast(context, "已举报").show();
            }

            @Override
            public void onFailure(int code, String msg) {
                // msg is never empty here, because SimpleHttpTask falls back to the local error
                // text.
                ToastAndDialog.makeNegativeToast(context, msg).show();
            }
        });
        task.setMapParams(params);
        task.executeOnExecutor(SimpleHttpTask.THREAD_POOL_EXECUTOR);
    }

    private ArticleMoreOperationbar() {
    }
}
