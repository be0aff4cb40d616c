/*
 * Widget payload: id i, kind k, scale l, duration t and URL s.
 */
package qsbk.app.live.model;

public class LiveWidgetMessageContent extends LiveCommonMessageContent {
    public int i;
    public int k;
    public double l;
    public double t;

    public String s;
}
