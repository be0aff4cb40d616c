/*
 * Builds and caches two OkHttp clients from one shared builder: the API client, created lazily by
 * getInstance, and the player client, created on the first getPlayerHttpClient call. Both resolve
 * hosts through OkHttpDns and use HttpsConnectionUtil's TLS setup. Both also pass every request
 * through an interceptor that rewrites its URL with UrlConstants.resolve. report passes failures
 * back to HttpDNSManager.
 */
package qsbk.app.utils;

import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import qsbk.app.core.net.UrlConstants;
import qsbk.app.image.OkHttpDns;

/**
 * The shared OkHttp clients: one for API and file requests, one for the video player. Both send
 * the app's hosts to the currently set domains.
 */
public class CustomHttpClient {

    private static CustomHttpClient sInstance;
    private static OkHttpClient sPlayerClient;

    private final OkHttpClient mClient;

    private CustomHttpClient() {
        // The API client allows 15 s to connect and 30 s to read; the player client allows 10 s
        // and 20 s.
        mClient = newBuilder().connectTimeout(15, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).build();
    }

    public static synchronized CustomHttpClient getInstance() {
        if (sInstance == null) {
            sInstance = new CustomHttpClient();
        }
        return sInstance;
    }

    public OkHttpClient getOKHttpClient() {
        return mClient;
    }

    public static synchronized OkHttpClient getPlayerHttpClient() {
        if (sPlayerClient == null) {
            sPlayerClient = newBuilder().connectTimeout(10, TimeUnit.SECONDS).readTimeout(20, TimeUnit.SECONDS).build();
        }
        return sPlayerClient;
    }

    /** A failed request makes the host forget its HTTP-DNS address. */
    public static void report(String host, boolean success) {
        // Successes are ignored; only a failure is passed on.
        if (!success) {
            HttpDNSManager.instance().reportError(host, null);
        }
    }

    private static OkHttpClient.Builder newBuilder() {
        // Each client gets a fresh builder, so the two share these settings but keep their own
        // timeouts.
        return new OkHttpClient.Builder()
                .dns(new OkHttpDns())
                .sslSocketFactory(HttpsConnectionUtil.getSslSocketFactory(), HttpsConnectionUtil.getX509TrustManager())
                .hostnameVerifier(HttpsConnectionUtil.getHostnameVerifier())
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws java.io.IOException {
                        Request request = chain.request();
                        String url = request.url().toString();
                        String resolved = UrlConstants.resolve(url);
                        // The request is rebuilt only when resolving changed the URL; newBuilder
                        // keeps the method, headers and body.
                        if (!url.equals(resolved)) {
                            request = request.newBuilder().url(resolved).build();
                        }
                        return chain.proceed(request);
                    }
                });
    }
}
