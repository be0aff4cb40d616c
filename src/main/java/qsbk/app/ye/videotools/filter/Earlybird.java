/*
 * Makes a VideoFilter whose constructor only sets type to FILTER_EARLYBIRD.
 */
package qsbk.app.ye.videotools.filter;

import android.content.Context;

public class Earlybird extends VideoFilter {

    public Earlybird(Context context) {
        type = VideoFilter.FILTER_EARLYBIRD;
    }

}
