package qsbk.app.utils;

/**
 * A host name and the address HTTP-DNS resolved it to.
 */
public class DomainRecord {
    public final String domain;
    public final String ip;

    public DomainRecord(String domain, String ip) {
        this.domain = domain;
        this.ip = ip;
    }
}
