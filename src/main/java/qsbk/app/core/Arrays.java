/*
 * Builds a growable ArrayList from varargs, unlike java.util.Arrays.asList, whose list has a fixed
 * size; a null array gives an empty list.
 */
package qsbk.app.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Arrays {

    /**
     * A modifiable list of the items.
     */
    @SafeVarargs
    public static <T> List<T> asList(T... items) {
        List<T> list = new ArrayList<>(items == null ? 0 : items.length);
        if (items != null) {
            Collections.addAll(list, items);
        }
        return list;
    }
}
