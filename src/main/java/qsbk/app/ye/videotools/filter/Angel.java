/*
 * Makes a VideoFilter whose constructor only sets type to FILTER_ANGEL.
 */
package qsbk.app.ye.videotools.filter;

import android.content.Context;

public class Angel extends VideoFilter {

    public Angel(Context context) {
        type = VideoFilter.FILTER_ANGEL;
    }

}
