// Stand-in for the old Qiniu 6.x SDK's form upload: posts the file as multipart form data with OkHttp
// to the upload URL set here.
package com.qiniu.io;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.qiniu.auth.Authorizer;
import com.qiniu.rs.CallBack;
import com.qiniu.rs.CallRet;
import com.qiniu.rs.PutExtra;
import com.qiniu.rs.UploadCallRet;
import com.qiniu.rs.UploadTaskExecutor;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

public class IO {
    public static String UNDEFINED_KEY = null;

    private static volatile String sUploadUrl = "https://upload.host.example";
    private static final OkHttpClient sClient = new OkHttpClient();
    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    public static void setUploadUrl(String url) {
        sUploadUrl = url;
    }

    public static UploadTaskExecutor putFile(Context context, Authorizer auth, String key, Uri file, PutExtra extra, final CallBack callback) {
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        MultipartBody.Builder form = new MultipartBody.Builder().setType(MultipartBody.FORM);
        form.addFormDataPart("token", auth.getUploadToken() == null ? "" : auth.getUploadToken());
        if (key != null) {
            form.addFormDataPart("key", key);
        }
        if (extra != null && extra.params != null) {
            for (Map.Entry<String, String> entry : extra.params.entrySet()) {
                form.addFormDataPart(entry.getKey(), entry.getValue());
            }
        }
        String name = file.getLastPathSegment() == null ? "file" : file.getLastPathSegment();
        form.addFormDataPart("file", name, new UriBody(appContext, file, callback));
        Request request = new Request.Builder().url(sUploadUrl).post(form.build()).build();
        Call call = sClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                final CallRet ret = new CallRet(0, "", e);
                sHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(ret);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final int code = response.code();
                final String reqId = response.header("X-Reqid", "");
                final String body = response.body() == null ? "" : response.body().string();
                response.close();
                sHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (code == 200) {
                            callback.onSuccess(new UploadCallRet(code, reqId, body));
                        } else {
                            callback.onFailure(new CallRet(code, reqId, body));
                        }
                    }
                });
            }
        });
        return new UploadTaskExecutor(call);
    }

    /** Streams the file from its content or file Uri and reports the bytes written. */
    private static class UriBody extends RequestBody {
        private final Context mContext;
        private final Uri mUri;
        private final CallBack mCallback;

        UriBody(Context context, Uri uri, CallBack callback) {
            mContext = context;
            mUri = uri;
            mCallback = callback;
        }

        @Override
        public MediaType contentType() {
            return MediaType.parse("application/octet-stream");
        }

        @Override
        public long contentLength() {
            try (android.content.res.AssetFileDescriptor fd = mContext.getContentResolver().openAssetFileDescriptor(mUri, "r")) {
                return fd == null ? -1 : fd.getLength();
            } catch (Exception e) {
                return -1;
            }
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            final long total = contentLength();
            InputStream in = mContext.getContentResolver().openInputStream(mUri);
            if (in == null) {
                throw new IOException("cannot open " + mUri);
            }
            try (Source source = Okio.source(in)) {
                long written = 0;
                long read;
                while ((read = source.read(sink.buffer(), 8192)) != -1) {
                    sink.flush();
                    written += read;
                    final long current = written;
                    sHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mCallback.onProcess(current, total);
                        }
                    });
                }
            }
        }
    }
}
