/*
 * Stores recommendation switches as bit masks in a private preferences file named "recommend". Bit
 * value 1 means the Qiushi section and bit value 2 means the circle section. Before anything is
 * saved, live defaults to 3, so both sections are on, while group and circle-topic default to 0,
 * so both are off.
 */
package qsbk.app.business.share.shared;

import android.content.Context;
import android.content.SharedPreferences;

import qsbk.app.QsbkApp;

public class RecommendUtil {
	
	private static final String FILE = "recommend";
	/**
	 * Opened once at class load from QsbkApp.mContext, so that context must already be set when
	 * this class is first used.
	 */
	private static SharedPreferences sSharedPreferences = QsbkApp.mContext.getSharedPreferences(FILE, Context.MODE_PRIVATE);
	
	public static void setHasLive(int value) {
		sSharedPreferences.edit().putInt("live_rmd_m", value).apply();
	}
	
	public static void setHasGroup(int value) {
		sSharedPreferences.edit().putInt("group_rmd_m", value).apply();
	}
	
	public static boolean hasLiveInQiushi() {
		int value = sSharedPreferences.getInt("live_rmd_m", 3);
		// For example, a stored value of 2 makes hasLiveInQiushi false and hasLiveInCircle true.
		return (value & 1) == 1;
	}
	
	public static boolean hasLiveInCircle() {
		int value = sSharedPreferences.getInt("live_rmd_m", 3);
		return (value & 2) == 2;
	}
	
	public static boolean hasGroupInQiushi() {
		int value = sSharedPreferences.getInt("group_rmd_m", 0);
		return (value & 1) == 1;
	}
	
	public static boolean hasGroupInCircle() {
		int value = sSharedPreferences.getInt("group_rmd_m", 0);
		return (value & 2) == 2;
	}
	
	public static void setHasCircleTopic(int circle) {
		sSharedPreferences.edit().putInt("circle_topic_rmd", circle).apply();
	}
	
	public static boolean hasCircleTopicInQiushi() {
		int value = sSharedPreferences.getInt("circle_topic_rmd", 0);
		// Only bit value 1 of the circle-topic mask is ever read.
		return (value & 1) == 1;
	}
	
	
}
