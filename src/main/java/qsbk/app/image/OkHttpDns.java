/*
 * Resolves hosts for OkHttp by asking HttpDNSManager first and falling back to the system resolver
 * when no IP comes back or the call throws. The choice is stored in OkHttpDnsUtil, type 2 for
 * HttpDNS and 1 for system, for later failure reports.
 */
package qsbk.app.image;

import android.text.TextUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;

import okhttp3.Dns;

import qsbk.app.utils.HttpDNSManager;

public class OkHttpDns implements Dns {
  @Override
  public List<InetAddress> lookup(String hostname) throws UnknownHostException {
    try {
      String ip = HttpDNSManager.instance().getHttpDnsIp(hostname);
      if (!TextUtils.isEmpty(ip)) {
        OkHttpDnsUtil.getInstance().put(hostname, new OkHttpDnsUtil.DnsInfo(hostname, ip, 2));
        return Arrays.asList(InetAddress.getByName(ip));
      }
    } catch (Throwable throwable) {
      throwable.printStackTrace();
    }
    // An UnknownHostException from the system resolver propagates; an empty result stores a null
    // IP.
    List<InetAddress> addresses = SYSTEM.lookup(hostname);
    String ip = addresses.size() > 0 ? addresses.get(0).getHostAddress() : null;
    OkHttpDnsUtil.getInstance().put(hostname, new OkHttpDnsUtil.DnsInfo(hostname, ip, 1));
    return addresses;
  }
}
