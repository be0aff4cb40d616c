/*
 * Content of the noble-privilege message; @JsonProperty binds the short keys e, s, c, d and dt to
 * readable field names, so renaming a Java field leaves the message keys unchanged.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * 贵族特权数据
 */
public class LiveNoblePrivilegeDataMessageContent extends LiveCommonMessageContent{
    @JsonProperty("e")
    public long uid;
    @JsonProperty("s")
    public long source;
    /**
     * 改变数量
     */
    @JsonProperty("c")
    public int count ;
    /**
     * 要展示的文字内容
     */
    @JsonProperty("d")
    public String desc;

    @JsonProperty("dt")
    public String type;

}
