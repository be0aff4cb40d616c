/*
 * Callbacks around a comment submission: a step before sending, success with a JSON object, and
 * failure.
 */
package qsbk.app.common.input;

import org.json.JSONObject;

public interface OnCommentSubmitLitener<T> {
    //提交评论之前,监听中可能需要操作评论
    void preSubmit(T t, T cmt);

    void succes(JSONObject param);

    void fail();
}
