/*
 * Caps a text field's weighted length, where each character from U+4E00 to U+9FA5 counts twice.
 * Input that would exceed the cap is refused with a negative toast.
 */
package qsbk.app.utils;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 过滤器，每个汉字为两个字符
 *
 */
public class NameLengthFilter implements InputFilter {

	int MAX_EN;
	Context mContext;
	String tooLongToastMsg;

	public NameLengthFilter(int max, Context context, String toastMsg) {
		MAX_EN = max;
		mContext = context;
		tooLongToastMsg = toastMsg;
	}

	static String regEx = "[\\u4e00-\\u9fa5]";

	/**
	 * The pattern has no groups, so groupCount() is 0 and each match adds exactly one: "ab中文"
	 * gives 2.
	 */
	public static int getChineseCount(String str) {
		int count = 0;
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(str);
		while (m.find()) {
			for (int i = 0; i <= m.groupCount(); i++) {
				count = count + 1;
			}
		}
		return count;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end,
			Spanned dest, int dstart, int dend) {
		String oldStr = dest.toString();
		String oldStr1 = source.toString();
		int num = oldStr1.length() + getChineseCount(source.toString());
		int num1 = oldStr.length() + getChineseCount(dest.toString());
		// Example: dest "张三" weighs 4 and source "ab" weighs 2, so the total is 6. With a maximum
		// of 5 the input is refused.
		int allnum = num + num1;

		if (allnum > MAX_EN) {
			ToastAndDialog.makeNegativeToast(mContext, tooLongToastMsg, 0).show();
			// Returning an empty string discards the inserted text and leaves the field unchanged.
			return "";
		}
		return source;
	}

}
