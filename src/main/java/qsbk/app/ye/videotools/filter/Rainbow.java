/*
 * Sets type to FILTER_COLORMAP, so several filters share one type code.
 */
package qsbk.app.ye.videotools.filter;

import android.content.Context;

public class Rainbow extends VideoFilter {

    public Rainbow(Context context) {
        type = VideoFilter.FILTER_COLORMAP;
    }

}
