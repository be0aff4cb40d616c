/*
 * Sets type to FILTER_COLORMAP, the same code used by ClassicHDR and Filter1977.
 */
package qsbk.app.ye.videotools.filter;

import android.content.Context;

public class Sweet extends VideoFilter {

    public Sweet(Context context) {
        type = VideoFilter.FILTER_COLORMAP;
    }

}
