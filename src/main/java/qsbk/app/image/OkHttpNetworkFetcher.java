/*
 * Rewrites each image request's URL through UrlConstants.resolve before handing it to Fresco's
 * OkHttp fetcher, so image loads use the host mapping in force when the fetch starts rather than
 * when the URL was built.
 */
package qsbk.app.image;

import com.facebook.imagepipeline.producers.NetworkFetcher;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import qsbk.app.core.net.UrlConstants;

/**
 * Fresco's OkHttp fetcher with the app's hosts swapped for the currently set ones.
 */
public class OkHttpNetworkFetcher extends com.facebook.imagepipeline.backends.okhttp3.OkHttpNetworkFetcher {

    public OkHttpNetworkFetcher(OkHttpClient client) {
        super(client);
    }

    @Override
    protected void fetchWithRequest(OkHttpNetworkFetchState fetchState, NetworkFetcher.Callback callback, Request request) {
        String url = request.url().toString();
        String resolved = UrlConstants.resolve(url);
        // The request is rebuilt only when the URL changed; otherwise the original request object
        // goes through as it came.
        if (!url.equals(resolved)) {
            request = request.newBuilder().url(resolved).build();
        }
        super.fetchWithRequest(fetchState, callback, request);
    }
}
