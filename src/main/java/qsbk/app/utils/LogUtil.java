/*
 * Sends debug-only log messages tagged with the caller's class name, which is read from the
 * current thread's stack trace. The tag-taking overloads have empty bodies.
 */
package qsbk.app.utils;

import android.util.Log;

public class LogUtil {

	/**
	 * The offset counts frames down from the top of the current thread's stack trace, so each
	 * extra wrapper method moves the caller one step deeper.
	 */
	public static String getClassName(int offset) {
		return Thread.currentThread().getStackTrace()[offset].getClassName();
	}

	public static void d(String msg, int offset) {
		if (!DebugUtil.DEBUG) {
			return;
		}
		Log.d(getClassName(3 + 1 + offset), msg);
	}

	public static void d(String msg) {
		// Passes 1 so the index skips this overload's own frame as well.
		LogUtil.d(msg, 1);
	}

	public static void d(String tag, String msg) {
	}

	public static void i(String tag, String msg) {
	}

	public static void w(String msg) {
		if (!DebugUtil.DEBUG) {
			return;
		}
		Log.w(getClassName(3 + 1), msg);
	}

	public static void w(String tag, String msg) {
	}

	public static void e(String msg) {
		if (!DebugUtil.DEBUG) {
			return;
		}
		Log.e(getClassName(3 + 1), msg);
	}
	
	public static void e(String tag, String msg) {
	}

	public static void v(String tag, String msg) {
	}
}
