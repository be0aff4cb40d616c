/*
 * Sets type to FILTER_COLORMAP, a code shared with several other filters.
 */
package qsbk.app.ye.videotools.filter;

import android.content.Context;

public class ClassicHDR extends VideoFilter {

    public ClassicHDR(Context context) {
        type = VideoFilter.FILTER_COLORMAP;
    }

}
