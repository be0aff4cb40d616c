/*
 * Formats a count of seconds as a clock-style duration, clamping negative input to zero.
 */
package qsbk.app.core.utils;

import java.util.Locale;

public class DateUtil {

    /**
     * "mm:ss", or "h:mm:ss" from an hour on.
     */
    public static String formatDuration(long seconds) {
        if (seconds < 0) seconds = 0;
        long h = seconds / 3600;
        long m = seconds % 3600 / 60;
        long s = seconds % 60;
        // For example, 3725 gives 1:02:05 and 65 gives 01:05.
        return h > 0 ? String.format(Locale.US, "%d:%02d:%02d", h, m, s) : String.format(Locale.US, "%02d:%02d", m, s);
    }
}
