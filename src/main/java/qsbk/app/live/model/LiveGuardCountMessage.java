/*
 * Guard count read from the key gn; the int stays 0 when the key is absent.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class LiveGuardCountMessage extends LiveMessage {
    @JsonProperty("gn")
    public int guardCount; // 守护团人数

    public int getGuardCount() {
        return guardCount;
    }
}
