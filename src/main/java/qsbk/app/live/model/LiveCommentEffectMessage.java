/*
 * Comment effect message whose getEffectUrl reaches through content m and effect g, returning null
 * if either is missing.
 */
package qsbk.app.live.model;

public class LiveCommentEffectMessage extends LiveMessage {
    public LiveCommentEffectMessageContent m;

    @Override
    public LiveCommonMessageContent getLiveMessageContent() {
        return this.m;
    }

    public String getEffectUrl() {
        if(m != null && m.g != null)
            return m.g.r;
        return null;
    }
}
