/*
 * Makes a VideoFilter whose constructor only sets type to FILTER_LORDKELVIN.
 */
package qsbk.app.ye.videotools.filter;

import android.content.Context;

public class LordKelvin extends VideoFilter {

    public LordKelvin(Context context) {
        type = VideoFilter.FILTER_LORDKELVIN;
    }

}
