package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LiveRedEnvelopes {
    @JsonProperty("i")
    public long id;
    @JsonProperty("ls")
    public long leftSeconds; // 距开抢的秒数
}
