/*
 * Keeps up to 40 recent search keywords, newest first, as a JSON list under a single preferences
 * key. Each save reads the whole list, changes it and writes it back.
 */
package qsbk.app.business.share.shared;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import qsbk.app.QsbkApp;
import qsbk.app.core.utils.AppUtils;

/**
 * 记录搜索历史
 */
public class SearchHistoryUtil {

	private static final String key = "search_history";
	private static final String FILE = "search_history";
	
	private static SharedPreferences sSharedPreferences = QsbkApp.mContext.getSharedPreferences(FILE, Context.MODE_PRIVATE);
	
	public static void saveSearchKeyword(String keyword) {
		ArrayList<String> history = getSearchKeyword();
    	if(history != null) {
    		// A repeated keyword is moved to the front instead of being stored twice.
    		if(history.contains(keyword)) {
    			history.remove(keyword);
    		}
    		// Dropping the oldest entry keeps the list at no more than 40. With 40 entries and a
    		// new keyword: 40 becomes 39, then 40 again. A keyword already in the list was removed
    		// above, so no trim happens and the count stays the same.
    		if(history.size() >= 40) {
    			history.remove(history.size() - 1);
    		}
    		history.add(0, keyword);
    	} else {
    		// With nothing stored yet, the list starts with this single keyword.
    		history = new ArrayList<>();
    		history.add(keyword);
    	}
    	String value = AppUtils.toJson(history);
    	sSharedPreferences.edit().putString(key, value).apply();
    }
	
	public static ArrayList<String> getSearchKeyword() {
		String data = sSharedPreferences.getString(key, "");
    	// Returns null rather than an empty list when nothing is saved, so callers must check for
    	// null.
    	if(TextUtils.isEmpty(data)) {
    		return null;
    	} else {
    		return AppUtils.fromJson(data, new TypeToken<ArrayList<String>>(){});
    	}
	}
	
	public static void removeSearchHistorys() {
		// Removes the whole history at once.
		sSharedPreferences.edit().remove(key).apply();
	}
	
}
