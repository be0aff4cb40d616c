/*
 * Formats a duration for display.
 */
package qsbk.app.core.utils;

import java.util.Locale;

public class TimeUtils {

    /**
     * "HH:mm:ss" of a duration in milliseconds.
     */
    public static String secToHour(long millis) {
        // Negative input is clamped to 0. For example, 3,725,000 ms is 3725 s, which gives
        // "01:02:05".
        long seconds = Math.max(0, millis / 1000);
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
    }
}
