/*
 * Makes a VideoFilter whose constructor only sets type to FILTER_SEXY.
 */
package qsbk.app.ye.videotools.filter;

import android.content.Context;

public class Sexy extends VideoFilter {

    public Sexy(Context context) {
        type = VideoFilter.FILTER_SEXY;
    }

}
