/*
 * Runs like HttpTask but reports to a SimpleCallBack, which gets the success JSON or a failure
 * with a numeric code and a message. The code is the answer's err, the exception's status code, or
 * ERROR_LOCAL when the body is not JSON. The method only matters when no params are set, and
 * onPreExecute also runs the callback's hook before the request.
 */
package qsbk.app.common.http;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import qsbk.app.common.exception.CytatroException;
import qsbk.app.utils.HttpClient;

/**
 * An HttpTask whose callback gets the answer's "err" code on failure.
 */
public class SimpleHttpTask extends HttpTask {

    public static final int ERROR_DOUBLE_LOGIN = 107;
    public static final int ERROR_LOCAL = -1;

    public static final int METHOD_GET = 1;
    public static final int METHOD_POST = 2;

    private final SimpleCallBack mSimpleCallBack;
    private final int mMethod;
    /**
     * Starts at ERROR_LOCAL, so a failure that records no code reports -1.
     */
    private int mErrCode = ERROR_LOCAL;
    private boolean mIsSubmit;

    public SimpleHttpTask(String url, SimpleCallBack callBack) {
        this(METHOD_GET, url, callBack);
    }

    public SimpleHttpTask(int method, String url, SimpleCallBack callBack) {
        // No HttpCallBack is passed; the overridden onPostExecute below reports through
        // mSimpleCallBack instead.
        super(url, url, null);
        mMethod = method;
        mSimpleCallBack = callBack;
    }

    /** Marks a task that posts the user's own content (a comment, a post). */
    public void setIsSubmit(boolean isSubmit) {
        mIsSubmit = isSubmit;
    }

    public boolean isSubmit() {
        return mIsSubmit;
    }

    @Override
    protected String request() throws CytatroException {
        // POST without params sends an empty string body. With params, the parent posts them
        // whatever mMethod says, so a METHOD_GET task with a map still posts.
        if (mMethod == METHOD_POST && mMapParams == null && mStringParams == null) {
            return HttpClient.getIntentce().post(mUrl, "");
        }
        return super.request();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (mSimpleCallBack != null) {
            mSimpleCallBack.onPreExecute();
        }
    }

    @Override
    protected JSONObject doInBackground(Void... voids) {
        try {
            JSONObject result = new JSONObject(request());
            int err = result.optInt("err", 0);
            if (err != 0) {
                // Example: {"err":5,"err_msg":"x"} gives onFailure(5, "x").
                mErrCode = err;
                mErrMsg = result.optString("err_msg", HttpClient.getLocalErrorStr());
                return null;
            }
            return result;
        } catch (CytatroException e) {
            // The exception's status code becomes the code passed to onFailure.
            mErrCode = e.getStatusCode();
            mErrMsg = e.getMessage();
        } catch (JSONException e) {
            mErrCode = ERROR_LOCAL;
            mErrMsg = HttpClient.getLocalErrorStr();
        }
        return null;
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        if (mSimpleCallBack == null) {
            return;
        }
        if (result != null) {
            mSimpleCallBack.onSuccess(result);
        } else {
            mSimpleCallBack.onFailure(mErrCode, TextUtils.isEmpty(mErrMsg) ? HttpClient.getLocalErrorStr() : mErrMsg);
        }
    }
}
