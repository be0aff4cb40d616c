package qsbk.app.utils;

import android.os.SystemClock;

/**
 * Milliseconds passed since it was created.
 */
public class TimeDelta {

    private final long mStart = SystemClock.elapsedRealtime();

    public long getDelta() {
        return SystemClock.elapsedRealtime() - mStart;
    }
}
