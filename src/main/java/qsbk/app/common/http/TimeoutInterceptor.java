/*
 * Gives requests to the voice recognition path 30-second connect and read timeouts. Every other
 * request keeps the chain's configured timeouts.
 */
package qsbk.app.common.http;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class TimeoutInterceptor implements Interceptor {
    public static final String CONNECT_TIMEOUT = "CONNECT_TIMEOUT";
    public static final String READ_TIMEOUT = "READ_TIMEOUT";
    public static final String WRITE_TIMEOUT = "WRITE_TIMEOUT";

    @Override
    public Response intercept(Chain chain) throws IOException {
        final Request request = chain.request();
        // Null requests and any path other than /voice/recognition go through unchanged.
        if(useDefaultTimeoutParams(request))
            return chain.proceed(request);

        chain.connectTimeoutMillis();
        chain.readTimeoutMillis();

        Request.Builder builder = request.newBuilder();

        // The 30 * 1000 ms values apply only to this chain, so the client's own timeout settings
        // stay as they are for other calls.
        return chain.withConnectTimeout(30 * 1000, TimeUnit.MILLISECONDS)
                .withReadTimeout(30 * 1000, TimeUnit.MILLISECONDS)
                .proceed(builder.build());
    }
    /**
     * Returns false only on an exact match of the encoded path. If reading the path throws, the
     * exception is logged and the request keeps the default timeouts.
     */
    private boolean useDefaultTimeoutParams(Request request){
        if (request == null) return true;
        String pathStr = "";
        try{
            pathStr = request.url().encodedPath();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return !"/voice/recognition".equals(pathStr);
    }
}
