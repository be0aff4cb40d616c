/*
 * Sends blocking requests through HttpURLConnection and returns the body as text. get, both post
 * forms and the shared request method differ only in the body they pass: null means GET, and any
 * other string, even an empty one, means a POST of that JSON. Every failure, from a malformed URL
 * to an HTTP error status, comes out as a CytatroException carrying the local error message.
 */
package qsbk.app.utils;

import android.util.Pair;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import okhttp3.HttpUrl;
import qsbk.app.QsbkApp;
import qsbk.app.common.exception.CytatroException;
import qsbk.app.core.net.UrlConstants;

/**
 * Blocking HTTP for the app's own API: GET, or POST of a JSON body, with the logged-in user's
 * token. Call it off the main thread.
 */
public class HttpClient {

    private static HttpClient sInstance;

    public static synchronized HttpClient getIntentce() {
        if (sInstance == null) {
            sInstance = new HttpClient();
        }
        return sInstance;
    }

    public static String getLocalErrorStr() {
        return "网络不给力哦，请稍后再试";
    }

    public static String readStream(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        // The whole body is buffered in memory and decoded as UTF-8.
        return out.toString("UTF-8");
    }

    public String get(String url) throws CytatroException {
        return request(url, null);
    }

    public String post(String url, Map<String, ?> params) throws CytatroException {
        // A null map still sends a POST, with an empty body.
        return request(url, params == null ? "" : new JSONObject(params).toString());
    }

    public String post(String url, String body) throws CytatroException {
        return request(url, body == null ? "" : body);
    }

    protected HttpURLConnection getConnection(String path, Pair<String, DomainRecord> pair) throws IOException {
        // pair.first is the URL that gets opened, and subclasses can override this method to
        // change how the connection is made; 15 s apply to both connect and read.
        HttpURLConnection connection = (HttpURLConnection) new URL(pair.first).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        return connection;
    }

    private String request(String url, String body) throws CytatroException {
        HttpURLConnection connection = null;
        try {
            // Percent-encodes what the caller put in as typed (a Chinese keyword), as Android's own stack does.
            String path = HttpUrl.get(UrlConstants.resolve(url)).toString();
            // The record half of the pair is null here, so only the URL reaches getConnection.
            connection = getConnection(path, new Pair<String, DomainRecord>(path, null));
            // The token header is added only for a logged-in user; other requests go without it.
            if (QsbkApp.isUserLogin()) {
                connection.setRequestProperty("Qbtoken", QsbkApp.getLoginUserInfo().token);
            }
            if (body != null) {
                // The body must be written before getResponseCode reads the answer.
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            int code = connection.getResponseCode();
            // Any status from 400 up, such as 404 or 500, becomes an exception carrying that
            // status; lower codes return the body.
            if (code >= 400) {
                throw new CytatroException(getLocalErrorStr(), code);
            }
            return readStream(connection.getInputStream());
        } catch (IOException | IllegalArgumentException e) {
            throw new CytatroException(getLocalErrorStr(), e, CytatroException.STATUS_CODE_NETWORK_UNAVAILABLE);
        } finally {
            if (connection != null) {
                // Runs on success and on every failure path, releasing the connection.
                connection.disconnect();
            }
        }
    }
}
