/*
 * Sets type to FILTER_COLORMAP, the same code used by Rainbow and Whitening.
 */
package qsbk.app.ye.videotools.filter;

import android.content.Context;

public class Nashville extends VideoFilter {

    public Nashville(Context context) {
        type = VideoFilter.FILTER_COLORMAP;
    }

}
