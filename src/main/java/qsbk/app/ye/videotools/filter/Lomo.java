/*
 * Sets type to FILTER_VIGNETTE, a code whose name differs from this class.
 */
package qsbk.app.ye.videotools.filter;

import android.content.Context;

public class Lomo extends VideoFilter {

    public Lomo(Context context) {
        type = VideoFilter.FILTER_VIGNETTE;
    }

}
