package qsbk.app.core.model;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class NobleStatus {
    public int status;    //贵族状态
    public String expired_at; //过期时间  格式 xxxx-xx-xx
    public boolean has_buy; //是否购买
    public boolean active; //是否开通
    public int src; //来源

    /**
     * Returns only the first ten characters (the date part); empty when expired_at is empty or
     * shorter than ten characters.
     */
    public String getExpiredAt() {
        String expire = "";
        if (TextUtils.isEmpty(expired_at) || expired_at.length() < 10) {
            return expire;
        }
        return expired_at.substring(0, 10);
    }

    /**
     * Seconds and minutes are zeroed first, but a successful parse replaces the whole time.
     */
    public String getNextExpiredAt() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        // Only an active, bought status extends from expired_at; otherwise the base is now.
        if (has_buy && active && !TextUtils.isEmpty(expired_at)) {
            try {
                calendar.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(expired_at));
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        // Example: expired_at "2020-01-15" gives "2020-02-14".
        calendar.add(Calendar.DATE, 30);
        return new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
    }
}
