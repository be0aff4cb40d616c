/*
 * Static helpers for the audio widgets: dp-to-pixel conversion, logging that runs only when the
 * logable constant is true, and formatting of millisecond durations. The time formatters divide by
 * the SECONDS, MINUTES, HOURS and DAYS constants to split a duration into units.
 */
package qsbk.app.qycircle.audiotreehole.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

final class Utils {

    static float dip2px(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adds 0.5 so that truncating the result to int rounds to the nearest pixel; for example,
        // 10 dp at density 2.0 gives 20.5, which truncates to 20.
        return (dp * scale + 0.5f);
    }

    /**
     * While this is false, every log method returns without logging; when it is true, an empty or
     * null message is still skipped.
     */
    private final static boolean logable = false;
    public final static String TAG = "qsbk.audio";

    static void logi(String message) {
        if (logable && !TextUtils.isEmpty(message))
            Log.i(TAG, message);
    }

    static void logi(Object obj, String message) {
        if (logable && !TextUtils.isEmpty(message))
            Log.i(TAG, obj.getClass().getSimpleName() + " : " + message);
    }

    static void logw(String message) {
        if (logable && !TextUtils.isEmpty(message))
            Log.w(TAG, message);
    }

    static void logw(Object obj, String message) {
        if (logable && !TextUtils.isEmpty(message))
            Log.w(TAG, obj.getClass().getSimpleName() + " : " + message);
    }

    static void loge(String message) {
        if (logable && !TextUtils.isEmpty(message))
            Log.e(TAG, message);
    }

    static void loge(Object obj, String message) {
        if (logable && !TextUtils.isEmpty(message))
            Log.e(TAG, obj.getClass().getSimpleName() + " : " + message);
    }

    /**
     * Unit sizes in milliseconds, used for division and modulo in the formatters below.
     */
    private final static long SECONDS = 1000L;
    private final static long MINUTES = 60 * SECONDS;
    private final static long HOURS = 60 * MINUTES;
    private final static long DAYS = 24 * HOURS;

    /**
     * 格式化时长 mm:ss
     *
     * @param millis 毫秒
     * @return
     */
    static String formatTime1(final long millis) {

        long day = millis / DAYS;
        long hour = (millis % DAYS) / HOURS;
        long minute = (millis % HOURS) / MINUTES;
        // Rounds the leftover milliseconds to whole seconds; for example, 61,500 ms gives minute 1
        // and second round(1.5) = 2, so the result is "01:02".
        long second = Math.round((millis % MINUTES) / (SECONDS * 1.0f));

        StringBuilder sb = new StringBuilder();

        if (minute < 10) {
            sb.append("0");
        }
        // Rounding can give 60 seconds; for example, 59,600 ms gives second 60, which is carried
        // into the minute to print "01:00".
        if (second == 60) {
            minute++;
            second = 0;
        }
        sb.append(minute + ":");
        if (second < 10) {
            sb.append("0");
        }
        sb.append(second);
        return sb.toString();
    }

    static String formatTime0(final long millis) {
        // Rounds to whole seconds and adds two apostrophes; for example, 2,400 ms gives "2''".
        return Math.round(millis / (1000 * 1.0f)) + "''";
    }

    private static String timestampFormat(final long millis) {
        // For example, 90,061,000 ms splits into 1 day, 1 hour, 1 minute and 1 second, giving
        // "1天1时1分1秒".
        long day = millis / DAYS;
        long hour = (millis % DAYS) / HOURS;
        long minute = (millis % HOURS) / MINUTES;
        long second = (millis % MINUTES) / SECONDS;
        return new StringBuilder().append(day).append("天").append(hour).append("时")
                .append(minute).append("分").append(second).append("秒")
                .toString();
    }
}
