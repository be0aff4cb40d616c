/*
 * Formats millisecond times as dates and compares them by calendar day in the device's default
 * time zone.
 */
package qsbk.app.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** Times are in milliseconds. */
public class DateUtil {

    private static final long DAY = 24L * 60 * 60 * 1000;

    public static String getYYYYMMdd(long time) {
        // A new SimpleDateFormat is made on each call, since that class cannot be shared safely
        // between threads.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(time));
    }

    public static String getYYYYMMddHHmmss(Calendar calendar) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(calendar.getTime());
    }

    public static boolean isSameDay(long a, long b) {
        Calendar ca = Calendar.getInstance();
        ca.setTimeInMillis(a);
        Calendar cb = Calendar.getInstance();
        cb.setTimeInMillis(b);
        // Compares year and day of year, so 23:59 and 00:01 of the next day count as different
        // days though they are two minutes apart.
        return ca.get(Calendar.YEAR) == cb.get(Calendar.YEAR) && ca.get(Calendar.DAY_OF_YEAR) == cb.get(Calendar.DAY_OF_YEAR);
    }

    /** Whether time lies within the last days days (today counts as the first). */
    public static boolean isInSomeDay(long time, int days) {
        Calendar start = Calendar.getInstance();
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        // Counts back from today's midnight: days 1 means since midnight, and days 3 means since
        // midnight two days ago.
        return time >= start.getTimeInMillis() - (days - 1) * DAY;
    }

    /** "今天", "昨天", or the date. */
    public static String getDateStrFromTime(long time) {
        long now = System.currentTimeMillis();
        if (isSameDay(time, now)) {
            return "今天";
        }
        // Yesterday is whatever calendar day falls 24 hours before now.
        if (isSameDay(time, now - DAY)) {
            return "昨天";
        }
        return new SimpleDateFormat("M月d日", Locale.CHINA).format(new Date(time));
    }
}
