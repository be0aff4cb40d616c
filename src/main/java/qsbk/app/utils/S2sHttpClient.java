/*
 * Supplies one shared HttpClient subclass whose connections are opened straight from the given
 * path string, with fixed ten-second connect and read limits.
 */
package qsbk.app.utils;

import android.util.Pair;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class S2sHttpClient extends HttpClient{
    private static S2sHttpClient httpClient;

    /**
     * Creates the instance on the first call, then returns that same instance on every later call.
     */
    public static S2sHttpClient getIntentce(){
        if(httpClient == null){
            httpClient = new S2sHttpClient();
        }
        return httpClient;
    }

    @Override
    protected HttpURLConnection getConnection(String path, Pair<String, DomainRecord> pair) throws IOException {
        URL url = new URL(path);
        HttpURLConnection connection = (HttpURLConnection)url.openConnection();
        // Both limits are in milliseconds, so 10000 gives up after ten seconds.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        return connection;
    }
}
