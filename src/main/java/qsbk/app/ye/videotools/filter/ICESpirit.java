/*
 * Sets type to FILTER_COLORMAP, the same code used by Nashville and Sweet.
 */
package qsbk.app.ye.videotools.filter;

import android.content.Context;

public class ICESpirit extends VideoFilter {

    public ICESpirit(Context context) {
        type = VideoFilter.FILTER_COLORMAP;
    }

}
