package qsbk.app.core.utils;

import android.os.SystemClock;

/**
 * Milliseconds passed since it was made.
 */
public class TimeDelta {
    private final long mStart = SystemClock.elapsedRealtime();

    public long getDelta() {
        return SystemClock.elapsedRealtime() - mStart;
    }
}
