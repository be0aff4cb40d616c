package qsbk.app.core.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.soundcloud.android.crop.Crop;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import qsbk.app.core.net.NetRequest;
import qsbk.app.core.net.UrlConstants;
import qsbk.app.core.net.okhttp.OkHttpNetwork;

/**
 * Gets a picture from the camera or the album, has it cropped (the result comes back to the
 * activity as Crop.REQUEST_CROP) and uploads it.
 */
public class PictureGetHelper {
    private static final String TAG = PictureGetHelper.class.getSimpleName();
    public static final int REQUEST_CODE_CAPTURE = 1101;
    public static final int REQUEST_CODE_CONTENT = 1102;
    private static final String KEY_CAPTURE_PATH = "picture_get_capture_path";

    private final FragmentActivity mActivity;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private String mCapturePath;

    public abstract static class UploadCallBack {
        /**
         * @param result the url of the uploaded picture, or the server's answer when it has none
         */
        public abstract void onSuccess(String result);

        public void onFailed(int code, String msg) {
            ToastUtil.Short(msg);
        }
    }

    public PictureGetHelper(FragmentActivity activity, Bundle savedInstanceState) {
        mActivity = activity;
        if (savedInstanceState != null) {
            mCapturePath = savedInstanceState.getString(KEY_CAPTURE_PATH);
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putString(KEY_CAPTURE_PATH, mCapturePath);
    }

    private File getPictureDir() {
        File dir = new File(mActivity.getCacheDir(), "pictures");
        dir.mkdirs();
        return dir;
    }

    public void getPicFromCapture() {
        File file = new File(getPictureDir(), "capture_" + System.currentTimeMillis() + ".jpg");
        mCapturePath = file.getAbsolutePath();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            Uri uri = FileProvider.getUriForFile(mActivity, mActivity.getPackageName() + ".fileprovider", file);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } catch (RuntimeException e) {
            // no file provider declared for the package
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        }
        try {
            mActivity.startActivityForResult(intent, REQUEST_CODE_CAPTURE);
        } catch (ActivityNotFoundException e) {
            LogUtils.e(TAG, "no camera " + e);
        }
    }

    public void getPicFromContent() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        try {
            mActivity.startActivityForResult(intent, REQUEST_CODE_CONTENT);
        } catch (ActivityNotFoundException e) {
            LogUtils.e(TAG, "no album " + e);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        Uri source = null;
        if (requestCode == REQUEST_CODE_CAPTURE && mCapturePath != null) {
            source = Uri.fromFile(new File(mCapturePath));
        } else if (requestCode == REQUEST_CODE_CONTENT && data != null) {
            source = data.getData();
        }
        if (source != null) {
            Uri destination = Uri.fromFile(new File(getPictureDir(), "crop_" + System.currentTimeMillis() + ".jpg"));
            Crop.of(source, destination).asSquare().start(mActivity);
        }
    }

    public void submitPicture(String url, String localPath, String loadingText, UploadCallBack callBack) {
        submitPicture(url, localPath, loadingText, null, null, callBack);
    }

    /**
     * Uploads the picture as the "file" part of a multipart post.
     *
     * @param params     form fields sent with the file
     * @param userParams query params of the url
     */
    public void submitPicture(String url, String localPath, String loadingText, Map<String, String> params,
                              Map<String, String> userParams, final UploadCallBack callBack) {
        File file = localPath != null ? new File(localPath) : null;
        if (file == null || !file.isFile()) {
            callBack.onFailed(NetRequest.ERROR_NETWORK, "file not found");
            return;
        }
        final KProgressHUD dialog = ProgressDialog.show(mActivity, loadingText);
        String realUrl = UrlConstants.resolve(url);
        realUrl = NetRequest.convertParams(realUrl, userParams, 0, NetRequest.getSaltBySubdomain(realUrl));
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getValue() != null) {
                    body.addFormDataPart(entry.getKey(), entry.getValue());
                }
            }
        }
        body.addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("image/jpeg"), file));
        Request.Builder request = new Request.Builder().url(realUrl).post(body.build());
        for (Map.Entry<String, String> entry : NetRequest.getDefaultWebHeaders(true).entrySet()) {
            request.header(entry.getKey(), entry.getValue());
        }
        OkHttpNetwork.getOkHttpClient().newCall(request.build()).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                finish(-1, e.getMessage(), null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String text = response.body() != null ? response.body().string() : "";
                response.close();
                try {
                    JSONObject json = new JSONObject(text);
                    int err = json.optInt("err", 0);
                    if (!response.isSuccessful() || err != 0) {
                        finish(err != 0 ? err : response.code(), json.optString("err_msg"), null);
                    } else {
                        finish(0, null, json.optString("url", text));
                    }
                } catch (Exception e) {
                    finish(response.isSuccessful() ? NetRequest.ERROR_PARSE : response.code(), e.getMessage(), null);
                }
            }

            private void finish(final int code, final String msg, final String result) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ProgressDialog.hide(dialog);
                        if (result != null) {
                            callBack.onSuccess(result);
                        } else {
                            callBack.onFailed(code, msg);
                        }
                    }
                });
            }
        });
    }
}
