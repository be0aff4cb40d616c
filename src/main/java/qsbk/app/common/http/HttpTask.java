/*
 * Runs one API call off the main thread and hands the parsed JSON, with the task's flag, to an
 * HttpCallBack. request picks the verb, doInBackground parses the answer and records an error
 * message, and onPostExecute turns a null result into onFailure. Subclasses override request or
 * the parsing steps. Params must be set before execute, because request reads them on the worker.
 */
package qsbk.app.common.http;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

import qsbk.app.common.exception.CytatroException;
import qsbk.app.core.AsyncTask;
import qsbk.app.utils.HttpClient;

/**
 * Requests an API url in the background: GET, or POST when params were set. An answer whose "err"
 * is not 0 goes to onFailure with its "err_msg".
 */
public class HttpTask extends AsyncTask<Void, Void, JSONObject> {

    protected final String mFlag;
    protected final String mUrl;
    protected HttpCallBack mCallBack;
    protected Map<String, ?> mMapParams;
    protected String mStringParams;
    protected String mErrMsg;

    public HttpTask(String url, HttpCallBack callBack) {
        // The url doubles as the flag, so callbacks can tell calls apart by url.
        this(url, url, callBack);
    }

    public HttpTask(String flag, String url, HttpCallBack callBack) {
        mFlag = flag;
        mUrl = url;
        mCallBack = callBack;
    }

    public void setMapParams(Map<String, ?> params) {
        mMapParams = params;
    }

    public void setStringParams(String params) {
        mStringParams = params;
    }

    /**
     * A map takes precedence over a string, and either one forces POST; with no params the call is
     * a GET.
     */
    protected String request() throws CytatroException {
        if (mMapParams != null) {
            return HttpClient.getIntentce().post(mUrl, mMapParams);
        }
        if (mStringParams != null) {
            return HttpClient.getIntentce().post(mUrl, mStringParams);
        }
        return HttpClient.getIntentce().get(mUrl);
    }

    @Override
    protected JSONObject doInBackground(Void... voids) {
        try {
            JSONObject result = new JSONObject(request());
            // A missing err counts as 0, which means success. {"err":3,"err_msg":"busy"} fails
            // with "busy"; {"err":3} fails with the local error text.
            if (result.optInt("err", 0) != 0) {
                mErrMsg = result.optString("err_msg", HttpClient.getLocalErrorStr());
                return null;
            }
            return result;
        } catch (CytatroException e) {
            mErrMsg = e.getMessage();
        } catch (JSONException e) {
            mErrMsg = HttpClient.getLocalErrorStr();
        }
        return null;
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        if (mCallBack == null) {
            return;
        }
        if (result != null) {
            mCallBack.onSuccess(mFlag, result);
        } else {
            // A message left null or empty, as after an exception without a message, becomes the
            // local error text.
            mCallBack.onFailure(mFlag, TextUtils.isEmpty(mErrMsg) ? HttpClient.getLocalErrorStr() : mErrMsg);
        }
    }
}
