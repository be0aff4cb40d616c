/*
 * Sends comment delete and admin actions as SimpleHttpTask requests run on a thread pool, so each
 * method returns before the server answers. The two delete methods first validate the comment,
 * send its id, its article id and the logged-in user's id, and report to a Callback, treating
 * error code 40002 as success. Any exception while validating or building the request reaches
 * onFail with its message. The admin methods skip validation and report either to the caller's
 * SimpleCallBack or through a toast.
 */
package qsbk.app.utils;

import java.util.HashMap;

import org.json.JSONObject;

import qsbk.app.Constants;
import qsbk.app.QsbkApp;
import qsbk.app.common.http.SimpleCallBack;
import qsbk.app.common.http.SimpleHttpTask;
import qsbk.app.core.AsyncTask;
import qsbk.app.model.qarticle.Comment;

public class CommentHelper {

    /**
     * onFail receives either the server's error message or the message of an exception thrown
     * before the request was sent.
     */
    public interface Callback {
        void onSuccess();

        void onFail(String msg);
    }

    /**
     * Failure code that both delete methods report through onSuccess instead of onFail.
     */
    public static final int MAGIC_NUM = 40002;

    /**
     * Deletes a comment via DELETE_OTHER_COMMENT; deleteOwnComment sends the same parameters to
     * DELETE_MY_COMMENT.
     */
    public static void deleteComment(Comment comment, final Callback callBack) {
        try {
            // Throws for a null comment or one still sending, which skips the request and lands in
            // the catch below.
            checkCommentValid(comment);

            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("comment_id", comment.id);
            // Any exception while building the parameters is caught below and reported as a
            // failure instead of being thrown.
            params.put("user_id", QsbkApp.getLoginUserInfo().userId);
            params.put("article_id", comment.articleId);
            SimpleHttpTask task = new SimpleHttpTask(Constants.DELETE_OTHER_COMMENT, new SimpleCallBack() {
                @Override
                public void onSuccess(JSONObject response) {
                    if (callBack != null) {
                        callBack.onSuccess();
                    }
                }

                @Override
                public void onFailure(int errorCode, String errorMessage) {
                    if (callBack != null) {
                        // Error code 40002 is passed on as onSuccess; every other code passes its
                        // message to onFail.
                        if (errorCode == MAGIC_NUM) {
                            callBack.onSuccess();
                        } else {
                            callBack.onFail(errorMessage);
                        }
                    }
                }
            });
            task.setMapParams(params);
            task.executeOnExecutor(SimpleHttpTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            // Validation messages such as the one for a comment still sending reach the caller
            // here.
            e.printStackTrace();
            if (callBack != null)
                callBack.onFail(e.getMessage());
        }

    }

    public static void deleteOwnComment(Comment comment, final Callback callBack) {
        try {
            // Same validation as deleteComment, so an invalid comment never produces a request.
            checkCommentValid(comment);

            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("comment_id", comment.id);
            params.put("user_id", QsbkApp.getLoginUserInfo().userId);
            params.put("article_id", comment.articleId);

            SimpleHttpTask task = new SimpleHttpTask(Constants.DELETE_MY_COMMENT, new SimpleCallBack() {

                @Override
                public void onSuccess(JSONObject response) {
                    if (callBack != null) {
                        callBack.onSuccess();
                    }
                }

                @Override
                public void onFailure(int errorCode, String errorMessage) {
                    if (callBack != null) {
                        // Handled exactly like deleteComment: code 40002 counts as success.
                        if (errorCode == MAGIC_NUM) {
                            callBack.onSuccess();
                        } else {
                            callBack.onFail(errorMessage);
                        }
                    }
                }
            });
            task.setMapParams(params);
            task.executeOnExecutor(SimpleHttpTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            e.printStackTrace();
            if (callBack != null)
                callBack.onFail(e.getMessage());
        }

    }

    //==========================admin======================
    public static void forbidComment(Comment comment, SimpleCallBack callBack) {
        // The id goes into the URL as an int, so a non-numeric id throws NumberFormatException to
        // the caller, since this method has no try block.
        String url = String.format(Constants.ADMIN_FORBID_QIUSHI_COMMENT, Integer.parseInt(comment.id));
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("comment_id", comment.id);
        SimpleHttpTask task = new SimpleHttpTask(url, callBack);
        task.setMapParams(params);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Reports only through a toast on the application context; callers get no result.
     */
    public static void adminSetMagicComment(Comment comment) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("comment_id", comment.id);
        params.put("article_id", comment.articleId);
        SimpleHttpTask task = new SimpleHttpTask(Constants.ADMIN_QIUSHI_MAGIC_COMMENT_SET, new SimpleCallBack() {
            @Override
            public void onSuccess(JSONObject response) {
                ToastAndDialog.makeText(QsbkApp.getInstance(), "设置神评成功").show();
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                ToastAndDialog.makeText(QsbkApp.getInstance(), errorMessage).show();
            }
        });
        task.setMapParams(params);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public static void adminCancelMagicComment(Comment comment) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("comment_id", comment.id);
        params.put("article_id", comment.articleId);
        // Same parameters as setting a magic comment, sent to the cancel endpoint.
        SimpleHttpTask task = new SimpleHttpTask(Constants.ADMIN_QIUSHI_MAGIC_COMMENT_CANCEL, new SimpleCallBack() {
            @Override
            public void onSuccess(JSONObject response) {
                ToastAndDialog.makeText(QsbkApp.getInstance(), "取消神评成功").show();
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                ToastAndDialog.makeText(QsbkApp.getInstance(), errorMessage).show();
            }
        });
        task.setMapParams(params);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Sends the comment and article ids to the fake-comment admin endpoint and shows the outcome
     * as a toast.
     */
    public static void adminFakeComment(Comment comment) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("comment_id", comment.id);
        params.put("article_id", comment.articleId);
        SimpleHttpTask task = new SimpleHttpTask(Constants.ADMIN_QIUSHI_MAGIC_COMMENT_FAKE, new SimpleCallBack() {
            @Override
            public void onSuccess(JSONObject response) {
                ToastAndDialog.makeText(QsbkApp.getInstance(), "隐藏评论成功").show();
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                ToastAndDialog.makeText(QsbkApp.getInstance(), errorMessage).show();
            }
        });
        task.setMapParams(params);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    //==========================end admin======================

    public static boolean checkCommentValid(Comment comment) throws Exception {
        // Either returns true or throws; no path returns false. The null check comes first so
        // isSending is never called on null.
        boolean isValid = true;
        if (comment == null) {
            throw new Exception("当前评论为空");
        }
        if (comment.isSending()) {
            throw new Exception("评论正在发送中，暂时无法操作");
        }
        return isValid;
    }
}
