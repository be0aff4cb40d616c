/*
 * Wraps a noble update message; each getter reads one content field (c, ci, cs or cv) and returns
 * 0 when there is no content. getNobleLevel overrides a LiveMessage method, so a caller asking any
 * LiveMessage for its noble level gets cv from this type.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

public class LiveNobleUpdateMessage extends LiveMessage{
    public LiveNobleUpdateMessageContent m;

    @JsonIgnore
    @Override
    public LiveNobleUpdateMessageContent getLiveMessageContent() {
        return m;
    }

    public long getNobleCount(){
        return m != null ? m.c : 0;
    }

    public long getNobleUid(){
        return m != null ? m.ci : 0;
    }

    public long getNobleSource(){
        return m != null ? m.cs : 0;
    }

    @Override
    public long getNobleLevel(){
        return m != null ? m.cv : 0;
    }
}
