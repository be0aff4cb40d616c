/*
 * Counts a ListView's header views, treating a null list as having none.
 */
package qsbk.app.utils;

import android.widget.ListView;

public class ListUtil {

    public static int getHeaderCount(ListView listView) {
        return listView == null ? 0 : listView.getHeaderViewsCount();
    }
}
