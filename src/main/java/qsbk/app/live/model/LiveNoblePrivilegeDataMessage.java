/*
 * Wraps noble-privilege data; getHint and getType return the content's desc and type, or an empty
 * string when there is no content, though a null field still comes back as null.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * 贵族特权数据
 */
public class LiveNoblePrivilegeDataMessage extends LiveMessage{
    public LiveNoblePrivilegeDataMessageContent m;

    @JsonIgnore
    @Override
    public LiveNoblePrivilegeDataMessageContent getLiveMessageContent() {
        return m;
    }

    public String getHint(){
        return m != null ? m.desc : "";
    }

    public String getType(){
        return m != null ? m.type : "";
    }
}
