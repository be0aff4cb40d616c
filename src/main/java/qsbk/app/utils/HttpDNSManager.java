package qsbk.app.utils;

import android.text.TextUtils;

import java.util.concurrent.ConcurrentHashMap;

/**
 * HTTP-DNS answers per host. No HTTP-DNS service is configured, so a host only gets an address
 * here after that address served it well; an error forgets it, and callers fall back to system DNS.
 */
public class HttpDNSManager {

    private static final HttpDNSManager sInstance = new HttpDNSManager();

    private final ConcurrentHashMap<String, String> mGoodIps = new ConcurrentHashMap<>();

    public static HttpDNSManager instance() {
        return sInstance;
    }

    /** The address to use for host, or null for system DNS. */
    public String getHttpDnsIp(String host) {
        return host == null ? null : mGoodIps.get(host);
    }

    public void reportOK(String host, String ip) {
        if (!TextUtils.isEmpty(host) && !TextUtils.isEmpty(ip)) {
            mGoodIps.put(host, ip);
        }
    }

    public void reportError(String host, String ip) {
        if (TextUtils.isEmpty(host)) {
            return;
        }
        if (ip == null) {
            mGoodIps.remove(host);
        } else {
            mGoodIps.remove(host, ip);
        }
    }
}
