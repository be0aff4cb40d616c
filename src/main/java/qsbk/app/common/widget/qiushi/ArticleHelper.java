/*
 * Asks the user to confirm making an article anonymous, then sends the request in the background.
 * The dialog callback checks the network and shows a toast. Only after that does it call
 * anonymousArticle, which builds the URL from the article id and hands the result to the caller's
 * SimpleCallBack.
 */
package qsbk.app.common.widget.qiushi;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.Toast;

import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.HashMap;

import qsbk.app.Constants;
import qsbk.app.QsbkApp;
import qsbk.app.R;
import qsbk.app.common.http.SimpleCallBack;
import qsbk.app.common.http.SimpleHttpTask;
import qsbk.app.core.AsyncTask;
import qsbk.app.model.qarticle.Article;
import qsbk.app.utils.HttpUtils;
import qsbk.app.utils.ToastAndDialog;

public class ArticleHelper {

    public static void anonymous(final Context context, final Article article, final SimpleCallBack callBack){
        // A null article returns before any dialog is built, so the callback is never invoked.
        if(article == null){
            return;
        }
        AlertDialog.Builder adb = new AlertDialog.Builder(context).setTitle("将此条糗事匿名？").setItems(new String[]{"匿名", "取消"},(dialog, which)->{
            VdsAgent.lambdaOnDialogClick(dialog, which);
            // The item index matches the order of the array: 0 is "匿名" (make anonymous) and 1 is
            // "取消" (cancel).
            if(which == 0){
                if (HttpUtils.isNetworkConnected(context)) {
                    ToastAndDialog.makeNeutralToast(QsbkApp.mContext, "正在匿名该糗事，请稍候...", Toast.LENGTH_SHORT).show();
                    anonymousArticle(article, callBack);
                } else {
                    ToastAndDialog.makeNegativeToast(QsbkApp.mContext, context.getResources().getString(R.string.network_not_connected), Toast.LENGTH_SHORT).show();
                }
            }else if(which == 1){
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = adb.show();
        VdsAgent.showAlertDialogBuilder(adb, alertDialog);
    }

    private static void anonymousArticle( Article article, SimpleCallBack callBack) {
        // The article id is substituted into the ANONYMOUS_CREATE format string to form the
        // request URL.
        String url =String.format(Constants.ANONYMOUS_CREATE,article.id);
        SimpleHttpTask httpHelper = new SimpleHttpTask(url, callBack);
        httpHelper.setMapParams(new HashMap<>());
        // The task runs on the shared thread pool executor, so the request happens off the UI
        // thread.
        httpHelper.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
