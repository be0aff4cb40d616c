/*
 * Small string helpers built on TextUtils, plus search-term highlighting and copying text to the
 * clipboard.
 */
package qsbk.app.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

public class StringUtils {

    public static boolean isEmpty(String text) {
        return TextUtils.isEmpty(text);
    }

    public static boolean isBlank(String text) {
        // Unlike isEmpty, text made only of whitespace counts here: "  " is blank but not empty.
        return text == null || text.trim().length() == 0;
    }

    public static boolean isEquals(String a, String b) {
        return TextUtils.equals(a, b);
    }

    /** The text with every occurrence of key (ignoring case) in the link colour. */
    public static CharSequence getHighLightCharSequence(String text, String key) {
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(key)) {
            return text;
        }
        SpannableString result = new SpannableString(text);
        // The search runs on lower-cased copies, and the indexes it finds are applied to spans on
        // the original text.
        String lower = text.toLowerCase();
        String lowerKey = key.toLowerCase();
        int from = 0;
        int index;
        while ((index = lower.indexOf(lowerKey, from)) >= 0) {
            result.setSpan(new ForegroundColorSpan(UIHelper.getTopicLinkColor()), index, index + key.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Searching resumes after each match, so matches never overlap: key "aa" in "aaaa"
            // colours 0–2 and 2–4.
            from = index + key.length();
        }
        return result;
    }

    public static void copyToClipboard(String text, Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copying is skipped when the clipboard service is unavailable. The clip has no label.
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
        }
    }
}
