/*
 * Common message content with a filter name f and a beauty flag b added.
 */
package qsbk.app.live.model;

public class LiveBeautyMessageContent extends LiveCommonMessageContent {
    public String f;
    public boolean b;
}
