package qsbk.app.image;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The last DNS answer per host used for image loads, so a failed load can report it.
 */
public class OkHttpDnsUtil {

    public static class DnsInfo {
        public final String host;
        public final String ip;
        /** 1 system DNS, 2 HTTP-DNS */
        public final int type;

        public DnsInfo(String host, String ip, int type) {
            this.host = host;
            this.ip = ip;
            this.type = type;
        }
    }

    private static final OkHttpDnsUtil sInstance = new OkHttpDnsUtil();
    private final ConcurrentHashMap<String, DnsInfo> mInfos = new ConcurrentHashMap<>();

    public static OkHttpDnsUtil getInstance() {
        return sInstance;
    }

    public void put(String host, DnsInfo info) {
        if (host != null && info != null) {
            mInfos.put(host, info);
        }
    }

    public DnsInfo get(String host) {
        return host == null ? null : mInfos.get(host);
    }
}
