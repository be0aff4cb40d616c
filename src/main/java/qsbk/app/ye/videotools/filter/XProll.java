/*
 * Makes a VideoFilter whose constructor only sets type to FILTER_XPROLL.
 */
package qsbk.app.ye.videotools.filter;

import android.content.Context;

public class XProll extends VideoFilter {

    public XProll(Context context) {
        type = VideoFilter.FILTER_XPROLL;
    }

}
