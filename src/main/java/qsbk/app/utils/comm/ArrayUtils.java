/*
 * Linear search for the first string equal to value, null-safe on both sides; -1 when absent or
 * when the array is null.
 */
package qsbk.app.utils.comm;

import android.text.TextUtils;

public class ArrayUtils {

    public static int indexOf(String value, String[] array) {
        if (array != null) {
            for (int i = 0; i < array.length; i++) {
                if (TextUtils.equals(value, array[i])) {
                    return i;
                }
            }
        }
        return -1;
    }
}
