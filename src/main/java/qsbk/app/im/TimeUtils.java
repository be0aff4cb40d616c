package qsbk.app.im;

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
}
