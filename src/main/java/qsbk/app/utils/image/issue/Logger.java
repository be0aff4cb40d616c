/*
 * Eagerly created process-wide logger; debug writes "msg: detail" to logcat only when
 * DebugUtil.DEBUG is set.
 */
package qsbk.app.utils.image.issue;

import android.util.Log;

import qsbk.app.utils.DebugUtil;

public class Logger {

    private static final Logger sInstance = new Logger();

    public static Logger getInstance() {
        return sInstance;
    }

    public void debug(String tag, String msg, String detail) {
        if (DebugUtil.DEBUG) {
            Log.d(tag, msg + ": " + detail);
        }
    }
}
