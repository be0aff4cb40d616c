/*
 * Parses one coin transaction from JSON into public fields and formats its timestamp; records
 * compare equal by record id alone, so collections treat two entries with the same id as one.
 */
package qsbk.app.model.me;

import java.util.Calendar;

import org.json.JSONObject;

import qsbk.app.utils.DateUtil;

public class CoinRecord {

    public String coin;

    public String content;

    public long time;

    public String toast;

    public String source;

    public int pos;

    public String id;

    public static CoinRecord parse(JSONObject jsonObject) {
        if (jsonObject == null)
            return null;
        CoinRecord cr = new CoinRecord();
        cr.coin = jsonObject.optString("coin");
        cr.content = jsonObject.optString("cnt");
        cr.time = jsonObject.optLong("created_at");
        cr.source = jsonObject.optString("source");
        cr.pos = jsonObject.optInt("pos");
        cr.id = jsonObject.optString("record_id");
        cr.toast = jsonObject.optString("toast");
        return cr;
    }

    public boolean isPositive() {
        // Only a pos of exactly 1 counts as positive; 0, a missing key or any other value gives
        // false.
        return pos == 1;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        CoinRecord that = (CoinRecord) o;
        // Two null ids count as equal, which matches hashCode returning 0 for a null id.
        return id != null ? id.equals(that.id) : that.id == null;

    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }

    /**
     * 交易时间
     */
    public String getTimeString() {
        Calendar calendar = Calendar.getInstance();
        // created_at is held in seconds, so a time of 60 becomes 60000 milliseconds before
        // formatting.
        calendar.setTimeInMillis(time * 1000);
        return DateUtil.getYYYYMMddHHmmss(calendar);
    };

}
