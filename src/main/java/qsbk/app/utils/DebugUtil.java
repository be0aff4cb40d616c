/*
 * Shows toasts and writes logcat messages. Debug messages are written only while the static DEBUG
 * flag is true, but error messages are always logged.
 */
package qsbk.app.utils;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.growingio.android.sdk.autoburry.VdsAgent;

/**
 * 调试工具
 */
public class DebugUtil {
    public static final String TAG = "DebugUtil";
    public static boolean DEBUG = false;

    public static void toast(Context context, String msg) {
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        toast.show();
        // After the toast is shown, it is also passed to the analytics agent.
        VdsAgent.showToast(toast);
    }

    public static void debug(String tag, String msg) {
        if (DEBUG)
            Log.d(tag, msg);
    }

    /**
     * The single-argument overloads log under the class TAG instead of a caller-supplied tag.
     */
    public static void debug(String msg) {
        if (DEBUG)
            Log.d(TAG, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }
}
