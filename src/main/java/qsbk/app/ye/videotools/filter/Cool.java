/*
 * Sets type to FILTER_HIGHCONTRAST, a code whose name differs from this class.
 */
package qsbk.app.ye.videotools.filter;

import android.content.Context;

public class Cool extends VideoFilter {

    public Cool(Context context) {
        type = VideoFilter.FILTER_HIGHCONTRAST;
    }

}
