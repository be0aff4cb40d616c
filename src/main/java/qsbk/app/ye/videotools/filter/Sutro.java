/*
 * Makes a VideoFilter whose constructor only sets type to FILTER_SUTRO.
 */
package qsbk.app.ye.videotools.filter;

import android.content.Context;

public class Sutro extends VideoFilter {

    public Sutro(Context context) {
        type = VideoFilter.FILTER_SUTRO;
    }

}
