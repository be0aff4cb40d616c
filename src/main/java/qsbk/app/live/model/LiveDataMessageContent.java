/*
 * Content subclass adding five long fields that are read under one-letter keys.
 */
package qsbk.app.live.model;

public class LiveDataMessageContent extends LiveCommonMessageContent {
    public long v;
    public long c;
    public long i;
    public long p;
    public long d;
}
