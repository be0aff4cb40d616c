package qsbk.app.core.net.okhttp;

import android.net.Uri;
import android.text.TextUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Dns;

/**
 * Dns of the shared clients. Hosts of the white list keep the addresses last looked up, so a
 * failing lookup of the app's own hosts falls back to them.
 */
public class OkHttpDns implements Dns {

    private static final Set<String> sDomainWhite = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    private static final ConcurrentHashMap<String, List<InetAddress>> sCache = new ConcurrentHashMap<>();

    public static void addDomainWhite(String domain) {
        if (TextUtils.isEmpty(domain)) {
            return;
        }
        String host = domain.contains("://") ? Uri.parse(domain).getHost() : domain;
        if (!TextUtils.isEmpty(host)) {
            sDomainWhite.add(host);
        }
    }

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        try {
            List<InetAddress> addresses = SYSTEM.lookup(hostname);
            if (sDomainWhite.contains(hostname)) {
                sCache.put(hostname, addresses);
            }
            return addresses;
        } catch (UnknownHostException e) {
            List<InetAddress> cached = sCache.get(hostname);
            if (cached != null) {
                return cached;
            }
            throw e;
        }
    }
}
