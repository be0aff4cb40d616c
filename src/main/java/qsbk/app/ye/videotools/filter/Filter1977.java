/*
 * Sets type to FILTER_COLORMAP, so type alone cannot tell it apart.
 */
package qsbk.app.ye.videotools.filter;

import android.content.Context;

public class Filter1977 extends VideoFilter {

    public Filter1977(Context context) {
        type = VideoFilter.FILTER_COLORMAP;
    }

}
