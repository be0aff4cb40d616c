/*
 * Null-tolerant collection checks: a null collection has size 0 and counts as empty.
 */
package qsbk.app.utils;

import java.util.Collection;

public class ListUtils {

    public static int getSize(Collection<?> list) {
        return list == null ? 0 : list.size();
    }

    public static boolean isEmpty(Collection<?> list) {
        return list == null || list.isEmpty();
    }
}
