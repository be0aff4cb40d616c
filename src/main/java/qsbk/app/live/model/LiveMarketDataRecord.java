package qsbk.app.live.model;

/**
 * Market data record; short field names are the serialized JSON keys.
 */
public class LiveMarketDataRecord {
    public String c;
    public String d;
    public long i;
    public long m;
    public String n;
    public int o;
    public int p;
    public String t;
}
