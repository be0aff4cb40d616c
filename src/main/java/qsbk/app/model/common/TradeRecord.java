/*
 * Reads one wallet transaction from JSON and formats its time for display; records compare equal
 * by id alone.
 */
package qsbk.app.model.common;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

/**
 * One entry of the wallet's money record; pos 1 is money coming in.
 */
public class TradeRecord {
    public String id;
    public String money;
    public String content;
    public String source;
    public String toast;
    public long time;
    public int pos;

    public static TradeRecord parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        TradeRecord record = new TradeRecord();
        record.id = json.optString("record_id");
        record.money = json.optString("money");
        // The server's "cnt" key carries the text.
        record.content = json.optString("cnt");
        record.source = json.optString("source");
        record.toast = json.optString("toast");
        record.time = json.optLong("created_at");
        record.pos = json.optInt("pos");
        return record;
    }

    public boolean isPositive() {
        return pos == 1;
    }

    public String getTimeString() {
        // created_at is in seconds, so it is multiplied by 1000 for Date; a fresh formatter is
        // built on each call and uses the device time zone, so 0 shows as 1970-01-01 08:00 in
        // UTC+8.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(time * 1000L));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        TradeRecord that = (TradeRecord) o;
        // Only the id decides equality, so two records whose record_id key was missing, both read
        // as "", count as equal.
        return id != null ? id.equals(that.id) : that.id == null;
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }
}
