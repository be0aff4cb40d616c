package qsbk.app.core.utils;

import android.util.Log;

public class LogUtils {
    public static boolean LOGGABLE = true;
    private static final String DEFAULT_TAG = "qsbk";

    public static void v(String tag, String msg) {
        if (LOGGABLE) Log.v(tag, String.valueOf(msg));
    }

    public static void d(String msg) {
        d(DEFAULT_TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (LOGGABLE) Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        if (LOGGABLE) Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        if (LOGGABLE) Log.w(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        e(DEFAULT_TAG, msg);
    }

    public static void e(String tag, String msg) {
        if (LOGGABLE) Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (LOGGABLE) Log.e(tag, String.valueOf(msg), tr);
    }
}
