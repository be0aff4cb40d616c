/*
 * Looks up an installed package's PackageInfo, including signatures, through the app context.
 * Returns null when no package has that name.
 */
package qsbk.app.utils;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import qsbk.app.QsbkApp;

public class PackageUtil {
	/**
	 * 获得指定包或应用程序的签名文件
	 * 必须指定 PackageManager.GET_SIGNATURES 属性
	 */

	public static PackageInfo getPacageInfo(String packageName) {
		try {
			return QsbkApp.mContext.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
