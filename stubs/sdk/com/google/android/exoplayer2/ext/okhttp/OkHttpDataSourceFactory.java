// Stand-in for ExoPlayer's ext-okhttp data source factory (not served): makes OkHttp-backed HTTP data sources.
package com.google.android.exoplayer2.ext.okhttp;

import com.google.android.exoplayer2.upstream.HttpDataSource;

import okhttp3.Call;

public final class OkHttpDataSourceFactory extends HttpDataSource.BaseFactory {
    private final Call.Factory mCallFactory;
    private final String mUserAgent;

    public OkHttpDataSourceFactory(Call.Factory callFactory, String userAgent) {
        mCallFactory = callFactory;
        mUserAgent = userAgent;
    }

    @Override
    protected HttpDataSource createDataSourceInternal(HttpDataSource.RequestProperties defaultRequestProperties) {
        return new OkHttpDataSource(mCallFactory, mUserAgent, defaultRequestProperties);
    }
}
