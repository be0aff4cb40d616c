/*
 * Jackson reads this box from the short keys and skips unknown ones. showTime is never read from
 * JSON; it is set from the local clock when the object is created.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LiveBigGiftBox {
    @JsonProperty("i")
    public long id;
    @JsonProperty("ls")
    public long leftSeconds;
    @JsonProperty("vs")
    public long validSeconds;
    @JsonIgnore
    public long showTime = System.currentTimeMillis(); // 收到的时间
}
