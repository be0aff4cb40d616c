// Stand-in for ExoPlayer's ext-okhttp data source (not served): reads HTTP ranges through an OkHttp call factory.
package com.google.android.exoplayer2.ext.okhttp;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.BaseDataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.HttpDataSource;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class OkHttpDataSource extends BaseDataSource implements HttpDataSource {
    private final Call.Factory mCallFactory;
    private final String mUserAgent;
    private final RequestProperties mDefaultRequestProperties;
    private final RequestProperties mRequestProperties = new RequestProperties();

    private DataSpec mDataSpec;
    private Response mResponse;
    private InputStream mInput;
    private long mBytesToRead;
    private long mBytesRead;
    private boolean mOpened;

    public OkHttpDataSource(Call.Factory callFactory, String userAgent, RequestProperties defaultRequestProperties) {
        super(true);
        mCallFactory = callFactory;
        mUserAgent = userAgent;
        mDefaultRequestProperties = defaultRequestProperties;
    }

    @Override
    public Uri getUri() {
        return mResponse == null ? null : Uri.parse(mResponse.request().url().toString());
    }

    @Override
    public int getResponseCode() {
        return mResponse == null ? -1 : mResponse.code();
    }

    @Override
    public Map<String, List<String>> getResponseHeaders() {
        return mResponse == null ? Collections.<String, List<String>>emptyMap() : mResponse.headers().toMultimap();
    }

    @Override
    public void setRequestProperty(String name, String value) {
        mRequestProperties.set(name, value);
    }

    @Override
    public void clearRequestProperty(String name) {
        mRequestProperties.remove(name);
    }

    @Override
    public void clearAllRequestProperties() {
        mRequestProperties.clear();
    }

    @Override
    public long open(DataSpec dataSpec) throws HttpDataSourceException {
        mDataSpec = dataSpec;
        mBytesRead = 0;
        transferInitializing(dataSpec);
        Request.Builder builder = new Request.Builder().url(dataSpec.uri.toString());
        if (mDefaultRequestProperties != null) {
            for (Map.Entry<String, String> e : mDefaultRequestProperties.getSnapshot().entrySet()) {
                builder.header(e.getKey(), e.getValue());
            }
        }
        for (Map.Entry<String, String> e : mRequestProperties.getSnapshot().entrySet()) {
            builder.header(e.getKey(), e.getValue());
        }
        for (Map.Entry<String, String> e : dataSpec.httpRequestHeaders.entrySet()) {
            builder.header(e.getKey(), e.getValue());
        }
        if (dataSpec.position != 0 || dataSpec.length != C.LENGTH_UNSET) {
            String range = "bytes=" + dataSpec.position + "-";
            if (dataSpec.length != C.LENGTH_UNSET) {
                range += dataSpec.position + dataSpec.length - 1;
            }
            builder.header("Range", range);
        }
        if (mUserAgent != null) {
            builder.header("User-Agent", mUserAgent);
        }
        if (!dataSpec.isFlagSet(DataSpec.FLAG_ALLOW_GZIP)) {
            builder.header("Accept-Encoding", "identity");
        }
        try {
            mResponse = mCallFactory.newCall(builder.build()).execute();
        } catch (IOException e) {
            throw new HttpDataSourceException("Unable to connect", e, dataSpec, HttpDataSourceException.TYPE_OPEN);
        }
        int code = mResponse.code();
        ResponseBody body = mResponse.body();
        if (code < 200 || code > 299 || body == null) {
            Map<String, List<String>> headers = mResponse.headers().toMultimap();
            closeQuietly();
            throw new InvalidResponseCodeException(code, mResponse.message(), headers, dataSpec);
        }
        mInput = body.byteStream();
        try {
            // A 200 answer to a range request carries the whole resource: skip to the position.
            if (code == 200 && dataSpec.position > 0) {
                long toSkip = dataSpec.position;
                while (toSkip > 0) {
                    long skipped = mInput.skip(toSkip);
                    if (skipped <= 0) {
                        throw new IOException("Unable to skip to " + dataSpec.position);
                    }
                    toSkip -= skipped;
                }
            }
        } catch (IOException e) {
            closeQuietly();
            throw new HttpDataSourceException(e, dataSpec, HttpDataSourceException.TYPE_OPEN);
        }
        if (dataSpec.length != C.LENGTH_UNSET) {
            mBytesToRead = dataSpec.length;
        } else {
            long contentLength = body.contentLength();
            mBytesToRead = contentLength != -1 ? (code == 200 ? contentLength - dataSpec.position : contentLength) : C.LENGTH_UNSET;
        }
        mOpened = true;
        transferStarted(dataSpec);
        return mBytesToRead;
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws HttpDataSourceException {
        if (readLength == 0) {
            return 0;
        }
        if (mBytesToRead != C.LENGTH_UNSET) {
            long remaining = mBytesToRead - mBytesRead;
            if (remaining == 0) {
                return C.RESULT_END_OF_INPUT;
            }
            readLength = (int) Math.min(readLength, remaining);
        }
        try {
            int read = mInput.read(buffer, offset, readLength);
            if (read == -1) {
                return C.RESULT_END_OF_INPUT;
            }
            mBytesRead += read;
            bytesTransferred(read);
            return read;
        } catch (IOException e) {
            throw new HttpDataSourceException(e, mDataSpec, HttpDataSourceException.TYPE_READ);
        }
    }

    @Override
    public void close() {
        if (mOpened) {
            mOpened = false;
            transferEnded();
        }
        closeQuietly();
    }

    private void closeQuietly() {
        if (mResponse != null) {
            mResponse.close();
            mResponse = null;
        }
        mInput = null;
    }
}
