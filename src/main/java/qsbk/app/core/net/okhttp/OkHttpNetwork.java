/*
 * Creates two shared OkHttp clients on first use, with double-checked locking on the class. The
 * main client uses 15 s connect and 20 s read and write timeouts, the white-list Dns and an
 * interceptor that passes every url through UrlConstants.resolve. The download client is derived
 * from the main one with newBuilder, so it shares its Dns, interceptor, connection pool and
 * dispatcher. It allows 60 s reads and retries failed connections.
 */
package qsbk.app.core.net.okhttp;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import qsbk.app.core.net.UrlConstants;

/**
 * The shared OkHttp clients. Both send every url through {@link UrlConstants#resolve(String)}.
 */
public class OkHttpNetwork {

    /**
     * Volatile, so the unlocked null check in the getters cannot see a client that is only partly
     * published.
     */
    private static volatile OkHttpClient sOkHttpClient;
    private static volatile OkHttpClient sResDownloadOkHttpClient;

    /**
     * Added as an application interceptor, so it rewrites the url before OkHttp connects. Dns then
     * looks up the host that was set, not the default.
     */
    private static final Interceptor RESOLVE_INTERCEPTOR = new Interceptor() {
        @Override
        public okhttp3.Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            String url = request.url().toString();
            String resolved = UrlConstants.resolve(url);
            // The request is rebuilt only when resolve changed the url. If the rewritten text does
            // not parse, the original request goes out unchanged.
            if (!url.equals(resolved)) {
                HttpUrl httpUrl = HttpUrl.parse(resolved);
                if (httpUrl != null) {
                    request = request.newBuilder().url(httpUrl).build();
                }
            }
            return chain.proceed(request);
        }
    };

    public static OkHttpClient getOkHttpClient() {
        if (sOkHttpClient == null) {
            synchronized (OkHttpNetwork.class) {
                if (sOkHttpClient == null) {
                    sOkHttpClient = new OkHttpClient.Builder()
                            .connectTimeout(15, TimeUnit.SECONDS)
                            .readTimeout(20, TimeUnit.SECONDS)
                            .writeTimeout(20, TimeUnit.SECONDS)
                            .dns(new OkHttpDns())
                            .addInterceptor(RESOLVE_INTERCEPTOR)
                            .build();
                }
            }
        }
        return sOkHttpClient;
    }

    public static OkHttpClient getResDownloadOkHttpClient() {
        if (sResDownloadOkHttpClient == null) {
            synchronized (OkHttpNetwork.class) {
                if (sResDownloadOkHttpClient == null) {
                    // Calls getOkHttpClient while holding the class lock. The lock is reentrant,
                    // so building the main client inside this block is fine.
                    sResDownloadOkHttpClient = getOkHttpClient().newBuilder()
                            .readTimeout(60, TimeUnit.SECONDS)
                            .retryOnConnectionFailure(true)
                            .build();
                }
            }
        }
        return sResDownloadOkHttpClient;
    }
}
