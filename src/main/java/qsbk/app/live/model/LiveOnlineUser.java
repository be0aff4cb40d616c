package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LiveOnlineUser {
    @JsonProperty("i")
    public long id;
    @JsonProperty("s")
    public long source;
    @JsonProperty("a")
    public String avatar;
    @JsonProperty("ms")
    public int mysteryMan;
}
