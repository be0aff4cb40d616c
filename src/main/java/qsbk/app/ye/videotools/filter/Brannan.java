/*
 * Makes a VideoFilter whose constructor only sets type to FILTER_BRANNAN.
 */
package qsbk.app.ye.videotools.filter;

import android.content.Context;

public class Brannan extends VideoFilter {

    public Brannan(Context context) {
        type = VideoFilter.FILTER_BRANNAN;
    }

}
