/*
 * Holds a video encoding size as w and h, plus an int array l.
 */
package qsbk.app.core.model;

/**
 * 视频编码的码率
 */

public class Bitrate {
    public int w;
    public int h;
    public int[] l;
}
