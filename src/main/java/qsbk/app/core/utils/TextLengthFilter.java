/*
 * Cuts each edit so that the final text fits within mMaxLength chars, and toasts when input is
 * cut. For example, with a max of 10, a current text of 8 chars, no chars replaced and a 5-char
 * paste, keep is 2: the toast shows and the first 2 chars go in.
 */
package qsbk.app.core.utils;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Caps the text at a number of characters and toasts the given message when input is cut.
 */
public class TextLengthFilter implements InputFilter {
    private final int mMaxLength;
    private final int mToastResId;

    public TextLengthFilter(int maxLength, int toastResId) {
        mMaxLength = maxLength;
        mToastResId = toastResId;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // The room left is the max minus the chars that remain outside the replaced range
        // dend-dstart.
        int keep = mMaxLength - (dest.length() - (dend - dstart));
        if (keep >= end - start) {
            // Returning null accepts the source unchanged.
            return null;
        }
        ToastUtil.Short(mToastResId);
        if (keep <= 0) {
            return "";
        }
        keep += start;
        // A trailing high surrogate is dropped so that an emoji's surrogate pair is never split.
        if (Character.isHighSurrogate(source.charAt(keep - 1))) {
            keep--;
            if (keep == start) {
                return "";
            }
        }
        return source.subSequence(start, keep);
    }
}
