/*
 * Sets type to FILTER_MOSAIC; unlike the other filters here, it takes no Context.
 */
package qsbk.app.ye.videotools.filter;

public class Mosaic extends VideoFilter {

    public Mosaic() {
        type = VideoFilter.FILTER_MOSAIC;
    }

}
