/*
 * Makes a VideoFilter whose constructor only sets type to FILTER_INKWELL.
 */
package qsbk.app.ye.videotools.filter;

import android.content.Context;

public class Inkwell extends VideoFilter {

    public Inkwell(Context context) {
        type = VideoFilter.FILTER_INKWELL;
    }

}
