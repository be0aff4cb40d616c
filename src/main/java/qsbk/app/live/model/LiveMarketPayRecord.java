package qsbk.app.live.model;

/**
 * Market pay record; short field names are the serialized JSON keys.
 */
public class LiveMarketPayRecord {
    public int d;
    public String de;
    public int m;
    public long n;
    public long p;
}
