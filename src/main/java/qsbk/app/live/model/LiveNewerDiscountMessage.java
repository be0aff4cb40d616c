/*
 * Wraps a new-user discount message; getBackgroundImage reads d from the content and returns null
 * when no content was received, while @JsonIgnore hides the content getter from Jackson.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * 新人折扣
 */
public class LiveNewerDiscountMessage extends LiveMessage{
    public LiveNewerDiscountMessageContent m;

    @JsonIgnore
    @Override
    public LiveNewerDiscountMessageContent getLiveMessageContent() {
        return m;
    }

    public String getBackgroundImage(){
        return m != null ? m.d : null;
    }
}
