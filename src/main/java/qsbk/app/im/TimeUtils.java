package qsbk.app.im;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Time texts of the chat and live pages.
 */
public class TimeUtils {

    /**
     * "N分钟前 / N小时前 / N天前直播过" for the time a live last ended.
     */
    public static String getLastLiveStr(long timeMillis) {
        long minutes = Math.max(0, (System.currentTimeMillis() - timeMillis) / 60000);
        if (minutes < 60) {
            return Math.max(1, minutes) + "分钟前直播过";
        }
        if (minutes < 60 * 24) {
            return minutes / 60 + "小时前直播过";
        }
        return minutes / (60 * 24) + "天前直播过";
    }

    /**
     * Whether the time lies in the current clock minute.
     */
    public static boolean isSameMinute(long timeMillis) {
        return timeMillis / 60000 == System.currentTimeMillis() / 60000;
    }

    public static boolean isSameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * "刚刚 / N分钟前 / N小时前 / 昨天 HH:mm / MM-dd / yyyy-MM-dd" for a post or comment time.
     */
    public static String getFormattingTimeStr(long timeMillis) {
        long minutes = (System.currentTimeMillis() - timeMillis) / 60000;
        if (minutes < 1) {
            return "刚刚";
        }
        if (minutes < 60) {
            return minutes + "分钟前";
        }
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(timeMillis);
        Calendar now = Calendar.getInstance();
        if (minutes < 60 * 24 && isSameDay(then, now)) {
            return minutes / 60 + "小时前";
        }
        now.add(Calendar.DAY_OF_YEAR, -1);
        if (isSameDay(then, now)) {
            return new SimpleDateFormat("昨天 HH:mm", Locale.CHINA).format(then.getTime());
        }
        String pattern = then.get(Calendar.YEAR) == now.get(Calendar.YEAR) ? "MM-dd" : "yyyy-MM-dd";
        return new SimpleDateFormat(pattern, Locale.CHINA).format(then.getTime());
    }

    /**
     * "HH:mm" today, "昨天 HH:mm", otherwise "MM-dd HH:mm", for chat message times.
     */
    public static String getChatTimeStr(long timeMillis) {
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(timeMillis);
        Calendar now = Calendar.getInstance();
        if (isSameDay(then, now)) {
            return new SimpleDateFormat("HH:mm", Locale.CHINA).format(then.getTime());
        }
        now.add(Calendar.DAY_OF_YEAR, -1);
        String pattern = isSameDay(then, now) ? "昨天 HH:mm" : "MM-dd HH:mm";
        return new SimpleDateFormat(pattern, Locale.CHINA).format(then.getTime());
    }
}
