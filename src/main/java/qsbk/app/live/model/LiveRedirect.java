/*
 * Jackson-mapped redirect descriptor: single-letter JSON keys t, d, u and a fill the type, text,
 * URI and data fields.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class LiveRedirect {

    @JsonProperty("t")
    public int type;

    @JsonProperty("d")
    public String text;

    @JsonProperty("u")
    public String uri;

    @JsonProperty("a")
    public String data;

}
