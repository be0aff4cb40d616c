/*
 * Love message whose payload m holds a value in l and a color in t, filled by the four-argument
 * constructor.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

public class LiveLoveMessage extends LiveMessage {
    // Short field names are the serialized JSON keys
    public LiveLoveMessageContent m;

    public LiveLoveMessage() {
    }

    public LiveLoveMessage(long uid, int type, int value, int color) {
        super(uid, type);
        this.m = new LiveLoveMessageContent();
        this.m.l = value;
        this.m.t = color;
    }

    @Override
    public LiveLoveMessageContent getLiveMessageContent() {
        return m;
    }

    /**
     * Ignored by Jackson so loveColor is not serialized beside m.
     */
    @JsonIgnore
    public int getLoveColor() {
        // Yields 0 while m is null, as after the no-arg constructor.
        return this.m != null ? this.m.t : 0;
    }
    
    @JsonIgnore
    public void setLoveColor(int loveColor) {
        if (this.m != null) {
            this.m.t = loveColor;
        }
    }
}
