/*
 * Uploads one local file in two network steps. uploadFile fetches an upload token from a token
 * endpoint, and its success callback passes that token and the same path to uploadVideo, which
 * starts a QiniuVideoUploader. A failed token request, a missing token or a failed upload each end
 * in one call on the CircleUploadResultListener given to the constructor. That listener may be
 * null, and then the result is simply dropped.
 */
package qsbk.app.qycircle.publish;

import android.net.Uri;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import qsbk.app.Constants;
import qsbk.app.common.http.SimpleCallBack;
import qsbk.app.common.http.SimpleHttpTask;
import qsbk.app.qarticle.publish.QiniuVideoUploader;

/**
 *  图片上传帮助类，使用七牛直传
 */

public class UploadHelper {

    /**
     * Receives the single result of each upload; every callback checks it for null before using
     * it.
     */
    private CircleUploadResultListener circleUploadResultListener;

    public interface CircleUploadResultListener{
        /**
         * 上传成功
         * @param fileUri 本地文件uri
         * @param v3SrvImageUrl 上传后，服务器端的地址
         */
        void onsuccess(Uri fileUri,String v3SrvImageUrl);
        /**
         * 上传失败
         * @param msg 失败提示语
         */
        void onFail(String msg);

    }

    public UploadHelper(CircleUploadResultListener circleUploadResultListener) {
        this.circleUploadResultListener = circleUploadResultListener;
    }

    /**
     * 开始获取上传token
     * @param filePath 文件地址
     * @param tokenUrl 上传token 地址
     */
    public  void uploadFile(final String filePath,String tokenUrl) {
        String _tokenUrl;
        // A null or empty tokenUrl falls back to Constants.CIRCLE_IMAGE_TOKEN, so callers can pass
        // null to use the default endpoint.
        if (TextUtils.isEmpty(tokenUrl)) {
            _tokenUrl = Constants.CIRCLE_IMAGE_TOKEN;
        } else {
            _tokenUrl = tokenUrl;
        }
        SimpleHttpTask simpleHttpTask = new SimpleHttpTask(_tokenUrl, new SimpleCallBack() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    // getString throws when "uptoken" is absent, which lands in the catch. A
                    // present but empty value is caught by the isEmpty check. Both cases report
                    // the same message through onFailure, so the listener sees one onFail either
                    // way.
                    String token = jsonObject.getString("uptoken");
                    if (TextUtils.isEmpty(token)) {
                        onFailure(0, "token 解析错误，请稍后再试");
                    } else {
                        uploadVideo(filePath, token);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    onFailure(0, "token 解析错误，请稍后再试");
                }
            }

            @Override
            public void onFailure(int code, String reason) {
                if(circleUploadResultListener != null){
                    circleUploadResultListener.onFail(reason);
                }
            }
        });
        simpleHttpTask.execute();
    }

    /**
     * 调用 七牛 开始上传
     * @param filePath 文件地址
     * @param token 上传token
     */
    private void uploadVideo(final String filePath,String token) {
        QiniuVideoUploader qiniuVideoUploader = new QiniuVideoUploader(token, filePath, new QiniuVideoUploader.OnUploadListener() {
            @Override
            public void onUploadSuccess(Uri localUri,String v3SrvImageUrl) {
                if(circleUploadResultListener != null){
                    circleUploadResultListener.onsuccess(localUri,v3SrvImageUrl);
                }
            }

            @Override
            public void onUploadFail(Uri localUri) {
                if(circleUploadResultListener != null){
                    // The uploader's failure callback carries no reason, so a fixed message is
                    // passed on instead.
                    circleUploadResultListener.onFail("上传失败，请稍后再试");
                }

            }
        });
        qiniuVideoUploader.startUpload();
    }
}
