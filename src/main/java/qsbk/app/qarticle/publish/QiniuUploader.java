/*
 * Both public entry points end in upload, which hands the file to Qiniu's IO.putFile with an
 * Authorizer carrying the upload token. The first takes the token and key from the caller; the
 * second first requests them from Constants.CIRCLE_IMAGE_TOKEN and also passes on any url the
 * server returns. Each outcome reaches the listener through onUploadSuccess or onUploadFail, and a
 * null listener is allowed and simply skipped.
 */
package qsbk.app.qarticle.publish;

import android.net.Uri;
import android.text.TextUtils;

import com.qiniu.auth.Authorizer;
import com.qiniu.io.IO;
import com.qiniu.rs.CallBack;
import com.qiniu.rs.CallRet;
import com.qiniu.rs.UploadCallRet;

import org.json.JSONObject;

import java.io.File;

import qsbk.app.Constants;
import qsbk.app.QsbkApp;
import qsbk.app.common.http.SimpleCallBack;
import qsbk.app.common.http.SimpleHttpTask;
import qsbk.app.core.AsyncTask;

/**
 * Uploads a comment image to Qiniu, with a given upload token and key, or with a token first
 * asked of the server (circle comments).
 */
public class QiniuUploader {

    public interface OnUploadListener {
        /**
         * @param key the stored name, or the image's url when the server gave one with the token
         */
        void onUploadSuccess(Uri uri, String key);

        void onUploadFail(Uri uri);
    }

    public static void uploadImage(final Uri uri, String token, String key, final OnUploadListener listener) {
        // A null url makes a successful upload report the key Qiniu returns.
        upload(uri, token, key, null, listener);
    }

    /**
     * Asks the server for an upload token, then uploads the file at filePath.
     */
    public static void uploadImage(String filePath, final OnUploadListener listener) {
        final Uri uri = Uri.fromFile(new File(filePath));
        new SimpleHttpTask(Constants.CIRCLE_IMAGE_TOKEN, new SimpleCallBack() {
            @Override
            public void onSuccess(JSONObject response) {
                String token = response.optString("token");
                if (TextUtils.isEmpty(token)) {
                    // An empty token is routed through this callback's own onFailure, so the
                    // listener gets onUploadFail and no upload is attempted.
                    onFailure(-1, null);
                    return;
                }
                // With no key in the response, IO.UNDEFINED_KEY is used as the key.
                String key = response.optString("key", IO.UNDEFINED_KEY);
                // optString with a null fallback gives null when there is no url, so success then
                // reports Qiniu's key.
                upload(uri, token, key, response.optString("url", null), listener);
            }

            @Override
            public void onFailure(int code, String msg) {
                if (listener != null) {
                    listener.onUploadFail(uri);
                }
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private static void upload(final Uri uri, String token, String key, final String url, final OnUploadListener listener) {
        Authorizer auth = new Authorizer();
        auth.setUploadToken(token);
        // An empty or null key from either entry point is replaced by IO.UNDEFINED_KEY before the
        // upload.
        IO.putFile(QsbkApp.getInstance().getApplicationContext(), auth, TextUtils.isEmpty(key) ? IO.UNDEFINED_KEY : key, uri, null,
                new CallBack() {
                    @Override
                    public void onSuccess(UploadCallRet ret) {
                        if (listener != null) {
                            // A non-empty url from the token response wins over the key Qiniu
                            // returns; a null or "" url falls back to ret.getKey().
                            listener.onUploadSuccess(uri, TextUtils.isEmpty(url) ? ret.getKey() : url);
                        }
                    }

                    @Override
                    public void onProcess(long current, long total) {
                    }

                    @Override
                    public void onFailure(CallRet ret) {
                        if (listener != null) {
                            listener.onUploadFail(uri);
                        }
                    }
                });
    }
}
