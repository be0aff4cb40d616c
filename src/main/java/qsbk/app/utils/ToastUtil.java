/*
 * Static helpers that show a plain Toast, either short or long, built from the application context
 * in QsbkApp.mContext.
 */
package qsbk.app.utils;

import android.widget.Toast;

import com.growingio.android.sdk.autoburry.VdsAgent;

import qsbk.app.QsbkApp;

/**
 * Toast 工具类
 * 
 */
public class ToastUtil {

	public static void Long(String message) {
		Toast toast = Toast.makeText(QsbkApp.mContext, message,
				Toast.LENGTH_LONG);
		toast.show();
		VdsAgent.showToast(toast);
	}
	/**
	 * This overload takes a string resource id, which Toast.makeText resolves to text.
	 */
	public static void Long(int message) {
		Toast toast = Toast.makeText(QsbkApp.mContext, message,
				Toast.LENGTH_LONG);
		toast.show();
		VdsAgent.showToast(toast);
	}

	public static void Short(String message) {
		Toast toast = Toast.makeText(QsbkApp.mContext, message,
				Toast.LENGTH_SHORT);
		toast.show();
		VdsAgent.showToast(toast);
	}
	public static void Short(int messageId) {
		Toast toast = Toast.makeText(QsbkApp.mContext, messageId,
				Toast.LENGTH_SHORT);
		toast.show();
		VdsAgent.showToast(toast);
	}

}
