/*
 * Debug-gated wrappers over android.util.Log: every d, w and e overload returns -1 without logging
 * unless setDebug(true) has been called, and otherwise returns the Log call's result. The
 * overloads funnel into the two-string form or the tag, message and throwable form, and use the
 * default tag when none is given.
 */
package com.cytatro.statsdk;

import android.util.Log;

public final class L {
    public static final String TAG = "QsbkStatSDK";

    /**
     * Static and shared by all callers; it starts false, so nothing is logged until debug is
     * enabled.
     */
    private static boolean sDebug = false;

    public boolean isDebug() {
        return sDebug;
    }

    public static void setDebug(boolean debug) {
        sDebug = debug;
    }

    /**
     * Appends two spaces after each element, so {1, "a"} gives "1  a  "; a null or empty array
     * gives an empty string.
     */
    private static String array2String(Object[] a) {
        if (a == null || a.length == 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (Object obj : a) {
            sb.append(obj).append("  ");
        }
        return sb.toString();
    }

    public static int d(Object[] o) {
        return d(array2String(o));
    }

    public static int d(String msg) {
        return d(TAG, msg);
    }

    /**
     * Logs the throwable under the given tag with an empty message.
     */
    public static int d(String tag, Throwable tr) {
        return d(tag, "", tr);
    }


    /**
     * Formatting runs even when debug is off; a format failure, such as a specifier with no
     * matching argument, returns -1 instead of throwing.
     */
    public static int d(String tag, String fmt, Object... args) {
        try {
            return d(tag, String.format(fmt, args));
        } catch (Exception ex) {
            return -1;
        }
    }

    public static int d(String tag, String msg, Throwable tr) {
        if (!sDebug) {
            return -1;
        }
        return Log.d(tag, msg, tr);
    }

    public static int d(Throwable tr) {
        return d(TAG, tr);
    }

    public static int d(String tag, String msg) {
        if (!sDebug) {
            return -1;
        }
        return Log.d(tag, msg);
    }

    public static int w(String tag, String msg) {
        if (!sDebug) {
            return -1;
        }
        return Log.w(tag, msg);
    }

    public static int e(String tag, String msg) {
        if (!sDebug) {
            return -1;
        }
        return Log.e(tag, msg);
    }

}
