/*
 * Makes a VideoFilter whose constructor only sets type to FILTER_BLACKWHITE.
 */
package qsbk.app.ye.videotools.filter;

import android.content.Context;

public class BlackWhite extends VideoFilter {

    public BlackWhite(Context context) {
        type = VideoFilter.FILTER_BLACKWHITE;
    }

}
